/*
 * Rewarded video adapter for one UnityAds zone. Both validation and playback select the zone
 * first, because UnityAds works on one current zone at a time. playVideo sets the playing flag
 * only when show succeeds. The listener callbacks turn start, completion and hide into host
 * notifications only while that flag is set, so callbacks for shows this adapter did not start are
 * ignored. A hide ends the play and clears the flag.
 */
package com.fyber.mediation.unityads.videos;

import android.app.Activity;
import android.content.Context;

import com.fyber.ads.videos.mediation.VideoAdapterListener;
import com.fyber.ads.videos.mediation.VideoValidationResult;
import com.fyber.mediation.unityads.UnityAdsAdapter;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.util.Map;

/**
 * Rewarded video for one UnityAds zone. Like the interstitial, it acts on the shared show
 * callbacks only for a show it started itself.
 */
public class UnityAdsVideoAdapter extends VideoAdapterListener<UnityAdsAdapter> implements IUnityAdsListener {

    // the host's video configuration, passed to UnityAds as the show options
    private final Map<String, Object> videoConfig;
    // zone id
    private String zoneId;
    // video playing
    private boolean playing = false;

    public UnityAdsVideoAdapter(final UnityAdsAdapter adapter, final Map<String, Object> configs,
                                final Map<String, Object> videoConfig) {
        super(adapter);
        this.videoConfig = videoConfig;
    }

    /**
     * Until this is called, validate and playVideo pass a null zone to UnityAds.
     */
    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    @Override
    public void validate(final Context context) {
        UnityAds.setZone(zoneId);
        // canShow is read after setZone, so the answer is for this zone: true gives Success and
        // false gives NoVideoAvailable.
        setValidationResult(UnityAds.canShow() ? VideoValidationResult.Success : VideoValidationResult.NoVideoAvailable);
    }

    @Override
    public void playVideo(final Activity activity) {
        UnityAds.setZone(zoneId);
        // UnityAds is pointed at the activity that will host the video before show is called.
        UnityAds.changeActivity(activity);
        // When show returns false nothing will play, so the host gets an error and playing stays
        // false.
        if (UnityAds.show(videoConfig)) {
            playing = true;
        } else {
            notifyVideoError();
        }
    }

    //                                               //
    //               IUNITYADSLISTENER               //
    //                                               //

    @Override
    public void onFetchCompleted() {
    }

    // A failed fetch shows in the next validation, as canShow stays false.
    @Override
    public void onFetchFailed() {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
        // The flag limits the dismissal to one per play and skips hides of shows this adapter did
        // not start.
        if (playing) {
            notifyVideoDismissed();
            playing = false;
        }
    }

    @Override
    public void onVideoStarted() {
        if (playing) notifyVideoStarted();
    }

    // A completed video resets the host's video state, as Chartboost's completion does.
    @Override
    public void onVideoCompleted(String rewardItemKey, boolean skipped) {
        if (playing) notifyVideoReset();
    }
}
