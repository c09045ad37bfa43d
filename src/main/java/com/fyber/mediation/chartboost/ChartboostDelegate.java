/*
 * Extends e from the Chartboost package, overriding its callbacks to log each event under a fixed
 * tag and pass the relevant ones to the owning ChartboostAdapter. The no-argument a() schedules
 * precaching 1500 ms later on the adapter's main-thread handler, gated by the cache flags and by
 * both adapters being non-null. The interstitial and rewarded video callbacks dereference
 * adapter.interstitialAdapter and adapter.rewardedVideoAdapter without checks, so they depend on
 * start's posted setup having built both. Most overrides also call the superclass version.
 */
package com.fyber.mediation.chartboost;

import com.chartboost.sdk.b.c;
import com.chartboost.sdk.e;
import com.fyber.utils.Logger;

public class ChartboostDelegate extends e {
    final ChartboostAdapter adapter;
    /**
     * Built from two literals, giving "FyberChartboostDelegate".
     */
    private final String logTag;

    public ChartboostDelegate(ChartboostAdapter adapter) {
        this.adapter = adapter;
        this.logTag = "Fyber" + "ChartboostDelegate";
    }

    @Override
    public void a() {
        log("CB did initialize, delaying call for ads for 1500 ms...");
        // Posted on the adapter's main-looper handler, so precaching runs on the UI thread 1500 ms
        // after this callback.
        adapter.handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Both conditions must hold. With default settings the flag is true, so only a
                // still-null adapter skips the precache.
                if (adapter.rewardedVideoAdapter != null && adapter.isCacheRewardedVideo()) {
                    log("Precaching rewarded video...");
                    adapter.rewardedVideoAdapter.cacheRewardedVideo();
                }
                if (adapter.interstitialAdapter != null && adapter.isCacheInterstitials()) {
                    log("Precaching interstitial ad...");
                    adapter.interstitialAdapter.cacheInterstitial();
                }
            }
        }, 1500L);
    }

    @Override
    public boolean a(String location) {
        // Returns the superclass answer unchanged and only adds a log line.
        final boolean shouldRequest = super.a(location);
        log("Should we request for an interstitial? " + shouldRequest);
        return shouldRequest;
    }

    @Override
    public boolean b(String location) {
        // Answers with the request check of the superclass, not the display one.
        final boolean shouldDisplay = super.a(location);
        log("Should we display an interstitial? " + shouldDisplay);
        return shouldDisplay;
    }

    @Override
    public void c(String location) {
        super.c(location);
        log("Interstitial has been cached.");
        // Tells the interstitial adapter its cache finished; this throws if start's setup has not
        // built it.
        adapter.interstitialAdapter.notifyCacheFinished();
    }

    @Override
    public void a(String location, c error) {
        log("Interstitial load failed.");
        super.a(location, error);
        // NO_AD_FOUND and INTERNET_UNAVAILABLE count as expected: they are only warned about. Any
        // other error is logged as an error and passed to reportError as its toString text.
        if (error.equals(c.NO_AD_FOUND)
                || error.equals(c.INTERNET_UNAVAILABLE)) {
            Logger.warn(logTag, "Location: " + location);
            Logger.warn(logTag, "Error: " + error);
        } else {
            Logger.error(logTag, "Location: " + location);
            Logger.error(logTag, "Error: " + error);
            adapter.interstitialAdapter.reportError(error.toString());
        }
    }

    @Override
    public void d(String location) {
        // Unlike e below, this only logs and calls super without notifying the interstitial
        // adapter.
        log("Interstitial has been dismissed.");
        super.d(location);
    }

    @Override
    public void e(String location) {
        log("Interstitial has been closed.");
        super.e(location);
        // This callback is the one that reports the interstitial as closed.
        adapter.interstitialAdapter.notifyClosed();
    }

    @Override
    public void f(String location) {
        log("Interstitial has been clicked.");
        super.f(location);
        adapter.interstitialAdapter.notifyClicked();
    }

    @Override
    public void g(String location) {
        log("Interstitial has been displayed.");
        super.g(location);
        adapter.interstitialAdapter.notifyShown();
    }

    /**
     * A click that failed to be recorded is only logged and passed up; neither adapter hears of
     * it.
     */
    @Override
    public void a(String uri, com.chartboost.sdk.b.b_2 error) {
        log("Click failed to be recorded.");
        Logger.error(logTag, "URI: " + uri);
        Logger.error(logTag, "Error: " + error);
        super.a(uri, error);
    }

    @Override
    public boolean o(String location) {
        // Answers with the request check of the superclass.
        final boolean shouldDisplay = super.a(location);
        log("Should we display RV? " + shouldDisplay);
        return shouldDisplay;
    }

    @Override
    public void p(String location) {
        log("RV has been cached");
        super.p(location);
    }

    @Override
    public void c(String location, c error) {
        log("RV failed to be loaded.");
        Logger.error(logTag, "Location: " + location);
        Logger.error(logTag, "Error: " + error);
        // A failed rewarded video load is reported to the video adapter as onVideoEnd before the
        // superclass is called.
        adapter.rewardedVideoAdapter.onVideoEnd();
        super.c(location, error);
    }

    @Override
    public void q(String location) {
        // Only logs and calls super; the close is reported from r instead.
        log("RV has been dismissed - let's DO NOT notify as closed");
        super.q(location);
    }

    @Override
    public void r(String location) {
        log("RV has been closed");
        // Here the adapter is notified before super runs, the reverse of most other overrides.
        adapter.rewardedVideoAdapter.onVideoDismiss();
        super.r(location);
    }

    @Override
    public void s(String location) {
        log("RV has been clicked");
        super.s(location);
    }

    @Override
    public void a(String location, int reward) {
        log("RV has been completed");
        super.a(location, reward);
        // The reward amount is not forwarded; the video adapter only gets onVideoReset after super
        // runs.
        adapter.rewardedVideoAdapter.onVideoReset();
    }

    @Override
    public void t(String location) {
        log("RV has just been shown");
        super.t(location);
        // Marks the start of the rewarded video in the adapter once the superclass has handled the
        // callback.
        adapter.rewardedVideoAdapter.onVideoStart();
    }

    @Override
    public void u(String location) {
        log("RV is about to be displayed");
        super.u(location);
    }

    /**
     * Every message, routine ones included, is written at warn level under logTag.
     */
    final void log(String message) {
        Logger.warn(logTag, message);
    }

}
