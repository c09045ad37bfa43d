/*
 * Runs AdMob as an interstitial-only mediation network. start reads the ad unit ID from the
 * settings map, and if it is present, posts creation of an AdMobLoader to a main-looper Handler.
 * That loader is then handed out as the interstitial adapter. getLoader and getInterstitialAdapter
 * return null until that posted task has run, and no video adapter is offered.
 */
package com.fyber.mediation.admob;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fyber.ads.interstitials.mediation.InterstitialAdapterListener;
import com.fyber.ads.videos.mediation.VideoAdapterListener;
import com.fyber.mediation.AbstractMediationAdapter;
import com.fyber.mediation.admob.loader.AdMobLoader;
import com.fyber.utils.Logger;
import com.fyber.utils.StringUtils;

import java.util.Map;
import java.util.Set;

public class AdMobAdapter extends AbstractMediationAdapter {

    public static final String TAG = AdMobAdapter.class.getSimpleName();
    /**
     * Bound to the main looper, so the loader is built on the UI thread whichever thread calls
     * start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Assigned only inside the runnable posted by start, so it stays null before that runs or when
     * start fails.
     */
    AdMobLoader loader;
    private Map<String, Object> settings;

    @Override
    public VideoAdapterListener<? extends AbstractMediationAdapter> getVideoAdapter() {
        return null;
    }
    @Override
    public InterstitialAdapterListener getInterstitialAdapter() {
        return getLoader();
    }

    @Override
    public boolean start(final Activity context, final Map<String, Object> settings) {
        this.settings = settings;
        boolean started = true;

        Logger.info(TAG, "Starting AdMob mediation adapter...");
        final String unitID = getSetting(settings,
                "ad.unit.id", String.class);

        // A null or empty ID makes start return false without posting anything, leaving loader
        // null.
        if (StringUtils.isNotNullNorEmpty(unitID)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Receives the application context rather than the activity, together with the
                    // full settings map.
                    loader = new AdMobLoader(AdMobAdapter.this,
                            context.getApplicationContext(), settings);
                }
            });
        } else {
            Logger.warn(TAG, "Ad Unit ID is missing. Adapter won't start.");
            started = false;
        }

        // True means loader creation was scheduled, not that the loader already exists.
        return started;
    }

    @Override
    public String getName() {
        return "AdMob";
    }

    @Override
    public String getVersion() {
        return "8.4.0-r1";
    }

    public AdMobLoader getLoader() {
        return loader;
    }

    @Override
    protected Set<?> getLoadedAds() {
        return null;
    }

}
