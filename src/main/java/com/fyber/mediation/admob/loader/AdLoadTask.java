/*
 * Runnable that has its AdMobLoader create a fresh ad, stores it in the loader's ad field, then
 * starts loading it with the loader's request.
 */
package com.fyber.mediation.admob.loader;

import com.fyber.utils.Logger;

class AdLoadTask implements Runnable {

	final AdMobLoader loader;

	AdLoadTask(AdMobLoader loader) {
		this.loader = loader;
	}

	@Override
	public final void run() {
		loader.ad = loader.createAd();
		loader.ad.loadAd(loader.getAdRequest());
		Logger.info(AdMobLoader.TAG, "Loading the ad.");
	}

}
