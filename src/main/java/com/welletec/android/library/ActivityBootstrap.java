package com.welletec.android.library;

import android.app.Activity;
import android.media.AudioManager;

/**
 * Prepares the Activity for the game before the audio engine starts: its volume keys control the
 * music stream.
 */
public class ActivityBootstrap {

	private final Activity activity;

	public ActivityBootstrap(Activity activity) {
		this.activity = activity;
	}

	public void start() {
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
}
