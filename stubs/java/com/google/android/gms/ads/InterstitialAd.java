/* Stand-in for the mobile-ads SDK's interstitial: loads an ad and shows it once, answering its listener on the main looper. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

	/** Test-only: when true, the user clicks the ad (and so leaves the app) during each show. */
	public static boolean testClick;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * In this stub every load succeeds and the ad unit id is ignored, while the Google Mobile Ads
	 * SDK can call onAdFailedToLoad instead.
	 */
	public void loadAd(AdRequest request) {
		post(() -> {
			loaded = true;
			listener.onAdLoaded();
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	/** A loaded ad is opened, then closed. */
	public void show() {
		if (!loaded) return;
		loaded = false;
		post(() -> listener.onAdOpened());
		if (testClick) post(() -> listener.onAdLeftApplication());
		post(() -> listener.onAdClosed());
	}

	private static void post(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}
}
