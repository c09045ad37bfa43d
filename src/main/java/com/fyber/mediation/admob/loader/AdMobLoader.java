/*
 * Interstitial adapter that loads AdMob interstitials and turns each ad's lifecycle callbacks into
 * the host listener's availability, error, show, click and close events. checkForAds only posts an
 * AdLoadTask to the main thread. createAd builds an interstitial wired to the shared listener,
 * with the ad unit id from settings, and getAdRequest gives a default request. showAd shows only
 * an ad that has already finished loading.
 */
package com.fyber.mediation.admob.loader;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fyber.ads.interstitials.mediation.InterstitialAdapterListener;
import com.fyber.mediation.AbstractMediationAdapter;
import com.fyber.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Map;

/**
 * Interstitial listener for AdMob. Each check for ads loads a fresh ad on the main thread, and the
 * ad's callbacks are passed on to the host.
 */
public class AdMobLoader extends InterstitialAdapterListener<AdMobAdapter> {

	static final String TAG = AdMobLoader.class.getSimpleName();

	/**
	 * Bound to the main looper, so the posted load task runs on the UI thread whichever thread
	 * calls checkForAds.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Context appContext;
	private final Map<String, Object> settings;
	// Replaced by every AdLoadTask run.
	InterstitialAd ad;

	/**
	 * One listener is shared by every ad that createAd builds, so events from any of them reach
	 * the same host callbacks.
	 */
	private final AdListener listener = new AdListener() {
		@Override
		public void onAdLoaded() {
			setAdAvailable();
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			reportAdError("AdMob ad failed to load (" + errorCode + ")");
		}

		@Override
		public void onAdOpened() {
			setAdShown();
		}

		// Leaving the application is how a click shows itself.
		@Override
		public void onAdLeftApplication() {
			setAdClicked();
		}

		@Override
		public void onAdClosed() {
			setAdClosed();
		}
	};

	public AdMobLoader(AdMobAdapter adapter, Context appContext, Map<String, Object> settings) {
		super(adapter);
		this.appContext = appContext;
		this.settings = settings;
	}

	@Override
	protected boolean showAd(Activity activity) {
		// ad is null before the first load, and isLoaded is false while a load is pending or has
		// failed; either way false tells the host that nothing was shown.
		if (ad != null && ad.isLoaded()) {
			ad.show();
			return true;
		}
		return false;
	}

	@Override
	protected void checkForAds(Context context) {
		handler.post(new AdLoadTask(this));
	}

	InterstitialAd createAd() {
		InterstitialAd ad = new InterstitialAd(appContext);
		// The ad unit id is read from the "ad.unit.id" setting as a String.
		ad.setAdUnitId(AbstractMediationAdapter.getSetting(settings, "ad.unit.id", String.class));
		ad.setAdListener(listener);
		return ad;
	}

	AdRequest getAdRequest() {
		// A request built with no targeting or extras.
		return new AdRequest.Builder().build();
	}

}
