/*
 * Wraps one Facebook InterstitialAd in the mediation interstitial lifecycle. The constructor keeps
 * the settings and a weak activity reference, then starts a load. Loading runs on the main looper:
 * the ad object is created lazily from the "placementId" setting, and this class is registered as
 * its listener. The SDK callbacks report availability, display, clicks, errors and dismissal.
 * Dismissal drops the ad object, so the next load builds a new one.
 */
package com.fyber.mediation.facebook.interstitials;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.fyber.ads.interstitials.mediation.InterstitialAdapterListener;
import com.fyber.mediation.AbstractMediationAdapter;
import com.fyber.mediation.facebook.FacebookMediationAdapter;
import com.fyber.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Interstitial Adapter for Facebook
 */
public class FacebookInterstitialAdapter extends InterstitialAdapterListener<FacebookMediationAdapter> implements InterstitialAdListener {

    private static final String TAG = FacebookInterstitialAdapter.class.getSimpleName();


    // handler
    private final Handler handler = new Handler(Looper.getMainLooper());


    final Map<String, Object> params;

    private boolean clickReported = false;

    private final WeakReference<Activity> activityReference;

    public FacebookInterstitialAdapter(final FacebookMediationAdapter adapter,
                                       final Activity context, Map<String, Object> settings) {

        super(adapter);

        this.params = settings;
        activityReference = new WeakReference<Activity>(context);

        // checkForAds ignores its context argument, so null is passed here; the first load is
        // queued as soon as the adapter exists.
        checkForAds(null);
    }

    // local ad object
    InterstitialAd interstitialAd;

    @Override
    protected boolean showAd(final Activity activity) {
        // Returns false without reporting an error while no ad object exists, for example after a
        // dismissal and before the next checkForAds runs.
        if (interstitialAd != null) {
            interstitialAd.show();
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void checkForAds(final Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // An existing ad object is reused, so repeated calls just reload it. A new one is
                // built only on first use or after onInterstitialDismissed cleared the field.
                if (interstitialAd == null) {
                    interstitialAd = new InterstitialAd(activityReference.get(),
                            AbstractMediationAdapter.getSetting(params, "placementId", String.class));
                    interstitialAd.setAdListener(FacebookInterstitialAdapter.this);
                }
                interstitialAd.loadAd();
            }
        });
    }

    //                                               //
    //        interstitial listener callbacks        //
    //                                               //
    @Override
    public void onAdClicked(Ad ad) {
        if (!clickReported)
            setAdClicked();
        clickReported = true;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        setAdAvailable();
        interstitialAd = (InterstitialAd) ad;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Logger.error(TAG, "Ad error (" + adError.getErrorCode() + "): " + adError.getErrorMessage());
        String errorMessage = "Facebook ad error (" + adError.getErrorCode() + "): " + adError.getErrorMessage();
        reportAdError(errorMessage);
    }


    @Override
    public void onInterstitialDismissed(Ad ad) {
        setAdClosed();
        // Clearing the field makes the next checkForAds create a fresh InterstitialAd instead of
        // reloading the dismissed one.
        interstitialAd = null;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        setAdShown();
        clickReported = false;
    }

}
