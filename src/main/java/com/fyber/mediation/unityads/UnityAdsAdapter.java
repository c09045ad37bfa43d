/*
 * Starts the Unity Ads SDK from a settings map and fans its single SDK listener out to an
 * interstitial adapter and a rewarded-video adapter. start first validates the game id. It then
 * builds a sub-adapter only for each non-empty zone id and collects those sub-adapters in the
 * listener list. Only after that does it initialise the SDK, with this object as the listener.
 * Every SDK callback except onFetchCompleted is passed on to each collected sub-adapter, so each
 * one receives events for both zones. The getters return whichever sub-adapters start created, or
 * null.
 */
package com.fyber.mediation.unityads;

import android.app.Activity;

import com.fyber.ads.interstitials.mediation.InterstitialAdapterListener;
import com.fyber.ads.videos.mediation.VideoAdapterListener;
import com.fyber.mediation.AbstractMediationAdapter;
import com.fyber.mediation.unityads.interstitials.UnityAdsInterstitialAdapter;
import com.fyber.mediation.unityads.videos.UnityAdsVideoAdapter;
import com.fyber.utils.Logger;
import com.fyber.utils.StringUtils;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UnityAdsAdapter extends AbstractMediationAdapter implements IUnityAdsListener {

    public final static String TAG = UnityAdsAdapter.class.getSimpleName();

    private UnityAdsVideoAdapter rewardedVideoAdapter;
    private UnityAdsInterstitialAdapter interstitialAdapter;
    /**
     * start fills this with zero to two sub-adapters, and the callbacks below iterate over it.
     */
    private List<IUnityAdsListener> listeners;

    public UnityAdsAdapter() {
        super();
    }

    @Override
    public VideoAdapterListener getVideoAdapter() {
        return getRewardedVideoAdapter();
    }

    @Override
    public boolean start(Activity activity, Map<String, Object> configs) {

        Logger.info(TAG, "Starting UnityAds (former Applifier) adapter - SDK version " + UnityAds.getSDKVersion());

        // game id key
        final String gameId = getSetting(configs, "game.id.key", String.class);

        // zone id's
        final String interstitialZoneId = getSetting(configs, "zone.id.interstitial", String.class);
        final String rewardedVideoZoneId = getSetting(configs, "zone.id.rewarded.video", String.class);

        // game key must be present
        if (StringUtils.isNullOrEmpty(gameId)) {
            Logger.warn(TAG, "Game key is missing. Adapter won't start.");
            return false;
        }

        // game key must be a valid number
        if (!gameId.matches("[1-9][0-9]*")) {
            Logger.warn(TAG, "Game key value is not valid. Adapter won't start.");
            return false;
        }

        // The list is created before the zone checks, so an empty list afterwards means neither
        // zone id was set.
        listeners = new ArrayList<>(2);
        // at least one valid zone must be available
        if (StringUtils.isNotNullNorEmpty(interstitialZoneId)) {
            interstitialAdapter = new UnityAdsInterstitialAdapter(this, configs);
            interstitialAdapter.setZoneId(interstitialZoneId);
            listeners.add(interstitialAdapter);
        }

        if (StringUtils.isNotNullNorEmpty(rewardedVideoZoneId)) {
            // Unlike the interstitial adapter, the video adapter also receives the video config
            // from the base class.
            rewardedVideoAdapter = new UnityAdsVideoAdapter(this, configs, getVideoConfig());
            rewardedVideoAdapter.setZoneId(rewardedVideoZoneId);
            listeners.add(rewardedVideoAdapter);
        }

        if (listeners.isEmpty()) {
            Logger.warn(TAG, "No valid zone id provided. Adapter won't start.");
            return false;
        }

        // ask if we're in debug mode
        final boolean isInDebugMode = getSetting(configs, "debug.mode", false, Boolean.class);
        UnityAds.setDebugMode(isInDebugMode);

        // activity and game key are correctly set up - init UA
        UnityAds.init(activity, gameId, this);
        // set this activity as main context
        UnityAds.changeActivity(activity);

        // proceed
        return true;
    }

    @Override
    public String getName() {
        return "Applifier";
    }

    @Override
    public String getVersion() {
        return "1.5.6-r2";
    }

    public UnityAdsVideoAdapter getRewardedVideoAdapter() {
        return rewardedVideoAdapter;
    }

    @Override
    public UnityAdsInterstitialAdapter getInterstitialAdapter() {
        return interstitialAdapter;
    }

    @Override
    protected Set<?> getLoadedAds() {
        return null;
    }

    //                                               //
    //               IUNITYADSLISTENER               //
    //                                               //

    @Override
    public void onFetchCompleted() {
        // Fetch success is only logged, not passed on. The interstitial learns of availability
        // when its checkForAds calls canShow.
        Logger.info(TAG, "UnityAds ad fetched");
    }

    @Override
    public void onFetchFailed() {
        // Events are passed on in insertion order: the interstitial first, then the rewarded video
        // when both exist.
        for (IUnityAdsListener listener : listeners) {
            listener.onFetchFailed();
        }
    }

    @Override
    public void onShow() {
        for (IUnityAdsListener listener : listeners) {
            listener.onShow();
        }

    }

    @Override
    public void onHide() {
        for (IUnityAdsListener listener : listeners) {
            listener.onHide();
        }
    }

    @Override
    public void onVideoStarted() {
        for (IUnityAdsListener listener : listeners) {
            listener.onVideoStarted();
        }
    }

    @Override
    public void onVideoCompleted(String rewardItemKey, boolean skipped) {
        for (IUnityAdsListener listener : listeners) {
            listener.onVideoCompleted(rewardItemKey, skipped);
        }
    }
}
