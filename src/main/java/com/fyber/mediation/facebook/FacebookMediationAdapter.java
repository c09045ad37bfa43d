/*
 * Mediation adapter that offers only interstitials. start refuses to run without a non-empty
 * "placementId" setting; otherwise it builds the interstitial adapter, which
 * getInterstitialAdapter then returns. Before a successful start that getter returns null, and
 * getVideoAdapter always does.
 */
package com.fyber.mediation.facebook;

import android.app.Activity;

import com.fyber.ads.interstitials.mediation.InterstitialAdapterListener;
import com.fyber.ads.videos.mediation.VideoAdapterListener;
import com.fyber.mediation.AbstractMediationAdapter;
import com.fyber.mediation.facebook.interstitials.FacebookInterstitialAdapter;
import com.fyber.utils.Logger;
import com.fyber.utils.StringUtils;

import java.util.Map;
import java.util.Set;

/**
 * Only interstitials are offered, for the "placementId" setting. The interstitial adapter starts
 * loading as soon as start builds it.
 */
public class FacebookMediationAdapter extends AbstractMediationAdapter {

    public static final String TAG = FacebookMediationAdapter.class.getSimpleName();
    /**
     * Null until start succeeds; each later successful start replaces it with a new adapter.
     */
    private FacebookInterstitialAdapter interstitialAdapter;

    @Override
    public VideoAdapterListener<? extends AbstractMediationAdapter> getVideoAdapter() {
        return null;
    }

    @Override
    public InterstitialAdapterListener getInterstitialAdapter() {
        return interstitialAdapter;
    }

    @Override
    public boolean start(Activity activity, Map<String, Object> settings) {
        Logger.info(TAG, "Starting Facebook adapter.");
        // A null or empty placement id both count as missing, so no adapter is built and the host
        // gets false.
        if (StringUtils.isNullOrEmpty(getSetting(settings, "placementId", String.class))) {
            Logger.warn(TAG, "Placement ID is missing. Adapter won't start.");
            return false;
        }
        interstitialAdapter = new FacebookInterstitialAdapter(this, activity, settings);
        return true;
    }

    @Override
    public String getName() {
        return "FacebookAudienceNetwork";
    }

    @Override
    public String getVersion() {
        return "1.0.0-r1";
    }

    @Override
    protected Set<?> getLoadedAds() {
        return null;
    }
}
