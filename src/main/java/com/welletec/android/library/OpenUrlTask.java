/*
 * Holds a URL and, when run, opens it through NotificationFirstAction on the calling thread.
 */
package com.welletec.android.library;

/**
 * Opens a web page in another app, through the notification's first action.
 */
class OpenUrlTask implements Runnable {

	final String url;

	OpenUrlTask(String url) {
		this.url = url;
	}

	@Override
	public void run() {
		new NotificationFirstAction(this).run();
	}
}
