/*
 * Failure handler for the start-up queue: logs which Activity is being closed, then finishes it.
 */
package com.welletec.android.library;

import android.util.Log;

import com.welletec.fatapptrunk.AppContext;

/**
 * Runs when the main-thread start-up queue has failed: the game cannot go on, so the Activity
 * finishes.
 */
public class FailedTask implements Runnable {

	@Override
	public void run() {
		Log.e("FailedTask", "Start-up failed, finishing " + AppContext.activity);
		AppContext.activity.finish();
	}
}
