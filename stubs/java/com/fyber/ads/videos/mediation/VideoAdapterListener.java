/* Stand-in for the mediation host SDK's rewarded-video adapter base: the host asks it to validate and to play a video, and reads the latest result and event it reported. */
package com.fyber.ads.videos.mediation;

import android.app.Activity;
import android.content.Context;

import com.fyber.mediation.AbstractMediationAdapter;

public abstract class VideoAdapterListener<T extends AbstractMediationAdapter> {

	/** The latest validation result reported to the host. */
	public VideoValidationResult validationResult;
	/** The latest video event reported to the host: started, error, dismissed or reset. */
	public String event;

	protected VideoAdapterListener(T adapter) {
	}

	public abstract void validate(Context context);

	public abstract void playVideo(Activity activity);

	protected void setValidationResult(VideoValidationResult result) {
		validationResult = result;
	}

	protected void notifyVideoStarted() {
		event = "started";
	}

	protected void notifyVideoError() {
		event = "error";
	}

	protected void notifyVideoDismissed() {
		event = "dismissed";
	}

	protected void notifyVideoReset() {
		event = "reset";
	}
}
