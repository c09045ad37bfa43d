/*
 * Connects the Chartboost SDK's interstitial for one fixed location string to the mediation
 * interstitial lifecycle. checkForAds only starts caching, and availability is reported later,
 * when outside code calls notifyCacheFinished. The public notify methods are hooks through which
 * forwarded SDK events become shown, clicked, closed and error reports.
 */
package com.fyber.mediation.chartboost.interstitials;

import android.app.Activity;
import android.content.Context;

import com.chartboost.sdk.Chartboost;
import com.fyber.ads.interstitials.mediation.InterstitialAdapterListener;
import com.fyber.mediation.chartboost.ChartboostAdapter;
import com.fyber.utils.Logger;

/**
 * Interstitial Adapter for Chartboost
 */
public class ChartboostInterstitialAdapter extends InterstitialAdapterListener<ChartboostAdapter> {

    private static final String TAG = ChartboostInterstitialAdapter.class.getSimpleName();
    /**
     * Cleared by notifyShown and set by notifyClicked; while it is true,
     * further clicks are not reported.
     */
    private boolean clickReported = false;

    public ChartboostInterstitialAdapter(final ChartboostAdapter chartboostMediationAdapter) {
        super(chartboostMediationAdapter);
    }

    @Override
    protected void checkForAds(final Context context) {
        // Nothing is reported here; availability waits for notifyCacheFinished.
        cacheInterstitial();
    }

    public void cacheInterstitial() {
        Chartboost.cacheInterstitial("fyber_interstitial");
    }


    @Override
    protected boolean showAd(final Activity activity) {
        // The check uses the same location string as cacheInterstitial. Without a cached ad it
        // reports an error and returns false, so no show is signalled.
        if (Chartboost.hasInterstitial("fyber_interstitial")) {
            Chartboost.showInterstitial("fyber_interstitial");
            return true;
        } else {
            Logger.warn(TAG, "Chartboost.hasInterstitial(fyber_interstitial) returned `false`;");
            reportAdError("Ad has not been cached yet.");
            return false;
        }
    }


    public void notifyCacheFinished() {
        setAdAvailable();
    }

    public void notifyShown() {
       setAdShown();
        clickReported = false;
    }

    // reports the click only once per shown ad
    public void notifyClicked() {
        if (!clickReported) setAdClicked();
        clickReported = true;
    }

    public void notifyClosed() {
        setAdClosed();
    }

    public void reportError(String message) {
        reportAdError(message);
    }
}
