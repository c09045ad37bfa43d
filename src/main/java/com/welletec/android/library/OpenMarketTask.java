/*
 * Builds a store URL from an item reference and opens it through NotificationSecondAction.
 */
package com.welletec.android.library;

/**
 * Opens the app store's page for an item, through the notification's second action.
 */
class OpenMarketTask implements Runnable {

	final String url;

	OpenMarketTask(String itemRef) {
		// itemRef is appended unencoded, so "a.b" ends the URL with id=a.b.
		this.url = "market://details?id=" + itemRef;
	}

	@Override
	public void run() {
		new NotificationSecondAction(this).run();
	}
}
