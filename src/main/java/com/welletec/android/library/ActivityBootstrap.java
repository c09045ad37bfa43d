/*
 * Keeps the screen on while the game's Activity window is visible, once start is called.
 */
package com.welletec.android.library;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Prepares the Activity's window for the game before the audio engine starts: the screen stays on
 * while the game shows.
 */
public class ActivityBootstrap {

	private final Activity activity;

	public ActivityBootstrap(Activity activity) {
		this.activity = activity;
	}

	public void start() {
		// Nothing here clears the flag again.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
