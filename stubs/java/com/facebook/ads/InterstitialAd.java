/* Stand-in for the Audience Network ad SDK's interstitial: loads an ad for its placement and shows it once, answering its listener on the main looper. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

	/** Test-only: when true, loads fail with "No fill". */
	public static boolean testNoFill;
	private InterstitialAdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context, String placementId) {
	}

	public void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		final boolean noFill = testNoFill;
		post(() -> {
			if (noFill) {
				listener.onError(this, new AdError(1001, "No fill"));
			} else {
				loaded = true;
				listener.onAdLoaded(this);
			}
		});
	}

	/** A loaded ad is displayed, then dismissed. */
	public void show() {
		if (!loaded) return;
		loaded = false;
		post(() -> listener.onInterstitialDisplayed(this));
		post(() -> listener.onInterstitialDismissed(this));
	}

	private static void post(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}
}
