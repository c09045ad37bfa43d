/*
 * Runs Chartboost rewarded videos for one fixed location string. validate requests caching and
 * then reports success only if the SDK already holds a video. playVideo either shows that video or
 * signals an error. The public on methods turn SDK events forwarded by other code into the
 * listener's notifications.
 */
package com.fyber.mediation.chartboost.videos;

import android.app.Activity;
import android.content.Context;

import com.chartboost.sdk.Chartboost;
import com.fyber.ads.videos.mediation.VideoValidationResult;
import com.fyber.ads.videos.mediation.VideoAdapterListener;
import com.fyber.mediation.chartboost.ChartboostAdapter;

/**
 * Video Adapter for Chartboost
 */
public class ChartboostVideoAdapter extends VideoAdapterListener<ChartboostAdapter> {

	private static final String TAG = ChartboostVideoAdapter.class.getSimpleName();

	public ChartboostVideoAdapter(final ChartboostAdapter chartboostMediationAdapter) {
		super(chartboostMediationAdapter);
	}

	public void  cacheRewardedVideo(){
		Chartboost.cacheRewardedVideo("fyber_rewarded_video");
	}

	@Override
	public void validate(final Context context) {

		Chartboost.b(true);
		Chartboost.cacheRewardedVideo("fyber_rewarded_video");

		// The cache request above is not waited for, so the result reflects only what
		// hasRewardedVideo returns at this moment.
		final VideoValidationResult resultType = Chartboost.hasRewardedVideo("fyber_rewarded_video") ? VideoValidationResult.Success : VideoValidationResult.NoVideoAvailable;
		setValidationResult(resultType);
	}

	@Override
	public void playVideo(final Activity activity) {
		// With no cached video, playback fails at once through notifyVideoError and show is never
		// called.
		if (Chartboost.hasRewardedVideo("fyber_rewarded_video")) {
			Chartboost.showRewardedVideo("fyber_rewarded_video");
		} else {
			notifyVideoError();
		}
	}

	public void onVideoStart() {

		notifyVideoStarted();
	}

	public void onVideoEnd() {
		notifyVideoError();
	}

	public void onVideoDismiss() {
		notifyVideoDismissed();
	}

	public void onVideoReset() {
		notifyVideoReset();
	}
}
