/* Stand-in for the mediation host SDK's own interstitials; the stand-in host serves none. */
package com.fyber.ads.interstitials.fyber;

import android.app.Activity;
import android.content.Context;

import com.fyber.ads.interstitials.mediation.InterstitialAdapterListener;
import com.fyber.mediation.AbstractMediationAdapter;

public class FyberInterstitialAdapter extends InterstitialAdapterListener<AbstractMediationAdapter> {

	public FyberInterstitialAdapter(AbstractMediationAdapter adapter) {
		super(adapter);
	}

	@Override
	protected boolean showAd(Activity activity) {
		return false;
	}

	@Override
	protected void checkForAds(Context context) {
	}
}
