/*
 * Main-thread task that tells the client listener an ad failed, passing only the controller's ad
 * unit; exceptions thrown by listener code are caught and logged.
 */
package com.pelmevex.android.listener;

import com.pelmevex.android.creative.AdController;
import com.pelmevex.android.service.manifest.Logger;

class AdFailedTask implements Runnable {
	private final AdController ad;
	final AdEventHandler owner;
	AdFailedTask(AdEventHandler owner, final AdController ad) {
		this.owner = owner;
		this.ad = ad;
	}
	@Override
	public void run() {
		try {
			owner.p_listener.onAdFailed(ad
					.getAdUnit());
		} catch (Exception e) {
			Logger.warn("problem encountered in user code", e);
		}
	}
}
