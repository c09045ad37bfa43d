/* Stand-in for the mediation host SDK's interstitial adapter base: the host asks it to check for ads and to show one, and reads the latest event it reported. */
package com.fyber.ads.interstitials.mediation;

import android.app.Activity;
import android.content.Context;

import com.fyber.mediation.AbstractMediationAdapter;

public abstract class InterstitialAdapterListener<T extends AbstractMediationAdapter> {

	/** The latest event reported to the host: available, shown, clicked, closed, error or show error. */
	public String event;
	/** The message of the latest event, null for all but the errors. */
	public String message;

	protected InterstitialAdapterListener(T adapter) {
	}

	protected abstract boolean showAd(Activity activity);

	protected abstract void checkForAds(Context context);

	protected void setAdAvailable() {
		report("available", null);
	}

	protected void setAdShown() {
		report("shown", null);
	}

	protected void setAdClicked() {
		report("clicked", null);
	}

	protected void setAdClosed() {
		report("closed", null);
	}

	protected void reportAdError(String message) {
		report("error", message);
	}

	protected void reportShowError(String message) {
		report("show error", message);
	}

	private void report(String event, String message) {
		this.event = event;
		this.message = message;
	}
}
