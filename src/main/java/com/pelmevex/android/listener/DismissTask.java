package com.pelmevex.android.listener;

import com.pelmevex.android.service.manifest.Logger;

/**
 * Reports the dismissed ad unit to the client. Exceptions from client code are logged so they
 * don't escape the main-thread handler.
 */
class DismissTask implements Runnable {
	private final String message;
	final AdEventHandler owner;
	DismissTask(AdEventHandler owner, final String message) {
		this.owner = owner;
		this.message = message;
	}
	@Override
	public void run() {
		try {
			owner.p_listener.onAdDismissed(message);
		} catch (Exception e) {
			Logger.warn("problem encountered in user code", e);
		}
	}
}
