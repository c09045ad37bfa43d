/*
 * A Runnable that starts the native side for an Activity by passing it to FatApp.initialiseNative
 * when run.
 */
package com.welletec.android.library;

import android.app.Activity;

/**
 * The main-thread starter task: binds the engine for the Activity.
 */
public class ActivityStartTask implements Runnable {

	private final Activity activity;

	public ActivityStartTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		FatApp.initialiseNative(activity);
	}
}
