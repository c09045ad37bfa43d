/*
 * Runs a new NotificationSecondActionRunnable for its OpenMarketTask, at once on the calling
 * thread.
 */
package com.welletec.android.library;

/**
 * Second action: shows the store page of an OpenMarketTask.
 */
class NotificationSecondAction implements Runnable {

	final OpenMarketTask task;

	NotificationSecondAction(OpenMarketTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		new NotificationSecondActionRunnable(this).run();
	}
}
