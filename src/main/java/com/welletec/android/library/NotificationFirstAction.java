/*
 * Runs a new NotificationFirstActionRunnable for its OpenUrlTask, at once on the calling thread.
 */
package com.welletec.android.library;

/**
 * First action: shows the page of an OpenUrlTask.
 */
class NotificationFirstAction implements Runnable {

	final OpenUrlTask task;

	NotificationFirstAction(OpenUrlTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		new NotificationFirstActionRunnable(this).run();
	}
}
