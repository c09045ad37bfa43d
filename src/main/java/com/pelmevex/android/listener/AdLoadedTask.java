/*
 * Main-thread task that tells the client listener an ad loaded, passing only the controller's ad
 * unit; exceptions thrown by listener code are caught and logged as warnings.
 */
package com.pelmevex.android.listener;

import com.pelmevex.android.creative.AdController;
import com.pelmevex.android.service.manifest.Logger;

class AdLoadedTask implements Runnable {
	private final AdController ad;
	final AdEventHandler owner;

	AdLoadedTask(AdEventHandler owner, final AdController ad) {
		this.owner = owner;
		this.ad = ad;
	}

	@Override
	public void run() {
		try {
			Logger.info("API AD LOADED");
			owner.p_listener.onAdLoaded(ad
					.getAdUnit());
		} catch (Exception e) {
			Logger.warn("problem encountered in user code", e);
		}
	}
}
