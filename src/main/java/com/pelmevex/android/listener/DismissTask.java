/*
 * Reports a dismissal by ad unit to the client listener; AdEventHandler posts it right after
 * AdClosedTask, so it runs whatever the pool-removal flag is.
 */
package com.pelmevex.android.listener;

import com.pelmevex.android.service.manifest.Logger;

class DismissTask implements Runnable {
	private final String adUnit;
	final AdEventHandler owner;
	DismissTask(AdEventHandler owner, final String adUnit) {
		this.owner = owner;
		this.adUnit = adUnit;
	}
	@Override
	public void run() {
		try {
			owner.p_listener.onAdDismissed(adUnit);
		} catch (Exception e) {
			Logger.warn("problem encountered in user code", e);
		}
	}
}
