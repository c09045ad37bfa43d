/*
 * Starts Chartboost mediation by checking that both AppId and AppSignature are non-empty, then
 * reading two caching flags that default to true. It posts SDK setup to the main thread, which
 * builds the interstitial and rewarded video adapters, registers a ChartboostDelegate and applies
 * the LogLevel setting. The delegate later reads this object's handler, cache flags and adapter
 * fields. The two getters return null, after logging an error, until the posted setup has run.
 */
package com.fyber.mediation.chartboost;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.c_2;
import com.fyber.FyberConstants;
import com.fyber.ads.interstitials.mediation.InterstitialAdapterListener;
import com.fyber.ads.videos.mediation.VideoAdapterListener;
import com.fyber.mediation.AbstractMediationAdapter;
import com.fyber.mediation.chartboost.interstitials.ChartboostInterstitialAdapter;
import com.fyber.mediation.chartboost.videos.ChartboostVideoAdapter;
import com.fyber.utils.Logger;
import com.fyber.utils.StringUtils;

import java.util.Map;
import java.util.Set;

public class ChartboostAdapter extends AbstractMediationAdapter {
    public static final String TAG = ChartboostAdapter.class.getSimpleName();
    /**
     * Package-private because ChartboostDelegate posts its delayed precaching onto this same
     * main-thread handler.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Read by ChartboostDelegate through isCacheRewardedVideo to decide whether to precache a
     * rewarded video.
     */
    boolean cacheRewardedVideo;
    /**
     * Null until the runnable posted by start has run, and null for good if start returned early.
     */
    ChartboostVideoAdapter rewardedVideoAdapter;

    boolean cacheInterstitials;
    ChartboostInterstitialAdapter interstitialAdapter;

    private Map<String, Object> settings;

    @Override
    public VideoAdapterListener<? extends AbstractMediationAdapter> getVideoAdapter() {
        return checkRewardedVideoAdapter();
    }

    @Override
    public InterstitialAdapterListener getInterstitialAdapter() {
        return checkInterstitialAdapter();
    }

    @Override
    public boolean start(final Activity context, final Map<String, Object> settings) {
        Logger.info(TAG, "Starting Chartboost adapter.");
        this.settings = settings;
        final String appId = getSetting(settings,
                "AppId", String.class);
        final String appSignature = getSetting(settings,
                "AppSignature", String.class);
        // These early returns happen before the flags are read or anything is posted, so both
        // adapters stay null and both flags stay false.
        if (StringUtils.isNullOrEmpty(appId)) {
            Logger.warn(TAG, "Chartboost App ID is missing. Adapter won't start.");
            return false;
        }
        if (StringUtils.isNullOrEmpty(appSignature)) {
            Logger.warn(TAG, "Chartboost App Signature is missing. Adapter won't start.");
            return false;
        }
        // A missing key yields the default true, so with no caching keys at all both kinds of ad
        // are precached.
        cacheRewardedVideo = getSetting(settings,
                "CacheRewardedVideo", true, Boolean.class);
        cacheInterstitials = getSetting(settings,
                "CacheInterstitials", true, Boolean.class);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Gets true if either flag is set. For example, CacheInterstitials false with
                // CacheRewardedVideo missing still passes true.
                com.chartboost.sdk.a_2.a(cacheInterstitials || cacheRewardedVideo);
                // Both adapters are built before the ChartboostDelegate is created below, so the
                // delegate's calls into these fields find them set.
                interstitialAdapter = new ChartboostInterstitialAdapter(ChartboostAdapter.this);
                rewardedVideoAdapter = new ChartboostVideoAdapter(ChartboostAdapter.this);
                com.chartboost.sdk.a_2.a(context, appId, appSignature);
                com.chartboost.sdk.a_2.a(context);
                com.chartboost.sdk.a_2.a(new ChartboostDelegate(ChartboostAdapter.this));
                com.chartboost.sdk.a_2.b(context);
                com.chartboost.sdk.a_2.d(context);
                com.chartboost.sdk.a_2.a(c_2.CBMediationFyber, FyberConstants.VERSION);
                String logLevelSetting = AbstractMediationAdapter.getSetting(settings, "LogLevel", String.class);
                com.chartboost.sdk.a.b_2 logLevel;
                // A missing LogLevel (null) or a name that matches no constant lands in the catch
                // and falls back to ALL.
                try {
                    logLevel = com.chartboost.sdk.a.b_2.valueOf(logLevelSetting);
                } catch (IllegalArgumentException | NullPointerException e) {
                    Logger.info(TAG, "No or not proper value has been passed to 'LogLevel' " +
                            "setting key, setting ALL by default.");
                    logLevel = com.chartboost.sdk.a.b_2.ALL;
                }
                com.chartboost.sdk.a_2.a(logLevel);
                com.chartboost.sdk.a_2.g(getSdkName());
            }
        });
        // Returns true as soon as both IDs are present; the SDK calls in the posted runnable may
        // not have run yet.
        return true;
    }

    @Override
    public String getName() {
        return "Chartboost";
    }

    @Override
    public String getVersion() {
        return "6.4.1-r1";
    }

    /**
     * Logs an error but still returns null when setup has not run; getVideoAdapter routes through
     * here.
     */
    public ChartboostVideoAdapter checkRewardedVideoAdapter() {
        if (rewardedVideoAdapter == null) {
            Logger.error(TAG, "RV adapter is null");
        }
        return rewardedVideoAdapter;
    }

    /**
     * Backs getInterstitialAdapter, with the same null-logging behaviour as the video check.
     */
    public ChartboostInterstitialAdapter checkInterstitialAdapter() {
        if (interstitialAdapter == null) {
            Logger.error(TAG, "Interstitial adapter is null");
        }
        return interstitialAdapter;
    }

    public boolean isCacheInterstitials() {
        return cacheInterstitials;
    }

    public boolean isCacheRewardedVideo() {
        return cacheRewardedVideo;
    }

    @Override
    protected Set<?> getLoadedAds() {
        return null;
    }
}
