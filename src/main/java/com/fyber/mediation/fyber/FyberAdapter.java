/*
 * Acts as the Fyber network's own mediation adapter and needs no setup: start returns true without
 * reading its arguments. The only format offered is interstitials, through a
 * FyberInterstitialAdapter built with this adapter when the object is created. Video and banner
 * getters return null, and the reported version is FyberConstants.VERSION.
 */
package com.fyber.mediation.fyber;

import android.app.Activity;

import com.fyber.FyberConstants;
import com.fyber.ads.banners.mediation.BannerAdapter;
import com.fyber.ads.interstitials.fyber.FyberInterstitialAdapter;
import com.fyber.ads.interstitials.mediation.InterstitialAdapterListener;
import com.fyber.ads.videos.mediation.VideoAdapterListener;
import com.fyber.mediation.AbstractMediationAdapter;

import java.util.Map;
import java.util.Set;

public final class FyberAdapter extends AbstractMediationAdapter {


    /**
     * Created once per adapter and never reassigned, so getInterstitialAdapter returns the same
     * object on every call.
     */
    private FyberInterstitialAdapter interstitialAdapter = new FyberInterstitialAdapter(this);

    @Override
    public final InterstitialAdapterListener getInterstitialAdapter() {
        return interstitialAdapter;
    }

    @Override
    public final VideoAdapterListener<? extends AbstractMediationAdapter> getVideoAdapter() {
        return null;
    }

    @Override
    public final BannerAdapter<? extends AbstractMediationAdapter> getBannerAdapter() {
        return null;
    }

    /**
     * With nothing to validate, the adapter counts as started at once whatever settings are
     * passed.
     */
    @Override
    public final boolean start(Activity context, Map<String, Object> adapterSettings) {
        return true;
    }

    @Override
    public final String getName() {
        return "Fyber";
    }

    @Override
    public final String getVersion() {
        return FyberConstants.VERSION;
    }

    @Override
    protected final Set<?> getLoadedAds() {
        return null;
    }

}
