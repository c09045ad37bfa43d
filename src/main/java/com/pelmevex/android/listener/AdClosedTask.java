/*
 * Main-thread task that reports an ad close to the client listener, but only when the ad was
 * removed from the pool; exceptions thrown by listener code are logged, not rethrown.
 */
package com.pelmevex.android.listener;

import com.pelmevex.android.service.manifest.Logger;

class AdClosedTask implements Runnable {
	private final boolean removedFromPool;
	private final String adUnit;
	final AdEventHandler owner;
	AdClosedTask(AdEventHandler owner, final boolean removedFromPool,
			final String adUnit) {
		this.owner = owner;
		this.removedFromPool = removedFromPool;
		this.adUnit = adUnit;
	}

	@Override
	public void run() {
		try {
			if (removedFromPool) {
				owner.p_listener.onAdClosed(adUnit);
			}
		} catch (Exception e) {
			Logger.warn("problem encountered in user code", e);
		}
	}
}
