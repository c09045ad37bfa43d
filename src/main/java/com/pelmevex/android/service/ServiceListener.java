/*
 * One callback per result the service broadcasts: device initialized, engine started or stopped,
 * an error with code and message, and ad loaded, failed or closed with its controller. onAdClosed
 * also reports pool removal and the ad's params.
 */
package com.pelmevex.android.service;

import com.pelmevex.android.creative.AdController;

import java.util.HashMap;

/**
 * The app-side callbacks for the service's broadcasts, called by AdReceiver on the main thread.
 */
public interface ServiceListener {

	void onDeviceInitialized();

	void onEngineStarted();

	void onEngineStopped();

	void onError(int code, String message);

	void onAdLoaded(AdController adController);

	void onAdFailed(AdController adController);

	void onAdClosed(AdController adController, boolean removedFromPool, HashMap<String, String> adParams);
}
