/*
 * Shows Unity Ads interstitials for one zone and turns the SDK events relayed by the parent
 * adapter into interstitial lifecycle calls. Availability is checked by selecting the zone and
 * calling canShow. Showing selects the zone again, moves the SDK to the given activity and passes
 * options read from the settings map. The parent relays every SDK event to every sub-adapter, so
 * the adShown flag limits show and hide handling to displays this class started.
 */
package com.fyber.mediation.unityads.interstitials;

import android.app.Activity;
import android.content.Context;

import com.fyber.ads.interstitials.mediation.InterstitialAdapterListener;
import com.fyber.mediation.AbstractMediationAdapter;
import com.fyber.mediation.unityads.UnityAdsAdapter;
import com.fyber.utils.Logger;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.util.HashMap;
import java.util.Map;

public class UnityAdsInterstitialAdapter extends InterstitialAdapterListener<UnityAdsAdapter> implements IUnityAdsListener {

    private static final String TAG = UnityAdsInterstitialAdapter.class.getSimpleName();
    // map of parameters
    private final Map<String, Object> params;
    // zone id
    private String zoneId;
    // view shown
    private boolean adShown = false;

    public UnityAdsInterstitialAdapter(final UnityAdsAdapter adapter, final Map<String, Object> params) {
        super(adapter);
        this.params = params;
    }

    @Override
    protected boolean showAd(final Activity activity) {
        // setZone is a static SDK call, so the zone is selected again before every canShow and
        // show.
        UnityAds.setZone(zoneId);
        if (UnityAds.canShow()) {
            // set this activity as main context
            UnityAds.changeActivity(activity);
            if (!UnityAds.show(buildOptions())) {
                Logger.error(TAG, "Error while trying to show interstitial");
                reportShowError("No internet connection");
            } else {
                adShown = true;
                return true;
            }
        } else {
            Logger.error(TAG, "UnityAds can't show ads");
            reportShowError("Can't show ads");
        }
        return false;
    }

    @Override
    protected void checkForAds(final Context context) {
        try {
            UnityAds.setZone(zoneId);
            // Availability is reported only when canShow is true. An IllegalStateException from
            // the SDK is logged and swallowed.
            if (UnityAds.canShow()) setAdAvailable();
        } catch (IllegalStateException e) {
            Logger.warn(TAG, e.getMessage());
        }
    }

    //                                               //
    //             INTERSTITIAL METHODS              //
    //                                               //

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    //                                               //
    //               IUNITYADSLISTENER               //
    //                                               //

    @Override
    public void onFetchCompleted() {
    }

    @Override
    public void onFetchFailed() {
        Logger.error(TAG, "Fetch failed - no ads to display");
        // Fetch failures carry no zone, so every failure the parent relays becomes an interstitial
        // ad error.
        reportAdError("fetch failed");
    }

    @Override
    public void onHide() {
        if (adShown) {
            setAdClosed();
            adShown = false;
        }
    }

    @Override
    public void onShow() {
        if (adShown) setAdShown();
    }

    @Override
    public void onVideoStarted() {
    }

    @Override
    public void onVideoCompleted(String rewardItemKey, boolean skipped) {
    }

    //                                               //
    //               PRIVATE METHODS                 //
    //                                               //

    /**
     * Builds the UnityAds show options from the parameters.
     */
    private Map<String, Object> buildOptions() {

        // Only these keys are copied from the settings into the show options; absent ones are left
        // out.
        final String[] keys = new String[]{
                "noOfferScreen",
                "openAnimated",
                "sid",
                "muteVideoSounds",
                "useDeviceOrientationForVideo",
        };

        final Map<String, Object> options = new HashMap<>(keys.length);

        for (final String key : keys) {
            Object value = AbstractMediationAdapter.getSetting(params, key, String.class);

            if (value != null) {

                // every option except "sid" is a boolean flag
                if (!key.equals("sid")) value = Boolean.parseBoolean(value.toString());
                // Boolean.parseBoolean gives true only for a case-insensitive "true". So "TRUE"
                // becomes true, while "yes" or "1" becomes false.
                options.put(key, value);
            }
        }

        return options;
    }

}
