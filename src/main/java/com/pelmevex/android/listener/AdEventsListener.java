/*
 * Callbacks that report engine start with a status string, and each ad's load, failure, close and
 * dismissal by zone.
 */
package com.pelmevex.android.listener;

/**
 * The client's callbacks, called on the main thread. Ads are named by their zone.
 */
public interface AdEventsListener {

	void onEngineStarted(String status);

	void onAdLoaded(String zone);

	void onAdFailed(String zone);

	void onAdClosed(String zone);

	void onAdDismissed(String zone);
}
