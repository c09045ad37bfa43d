package com.pelmevex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;

import com.pelmevex.android.creative.AdController;
import com.pelmevex.android.creative.AdManager;
import com.pelmevex.android.creative.AdRequest;
import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.ServiceListener;
import com.pelmevex.android.service.manifest.Logger;
import com.pelmevex.android.service.util.MiscUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Main Class for accessing the SDK. This is the entry point for using the SDK.
 * 
 */
public class PelmeVex {
	/**
	 * Process-wide listener shared with AdReceiver. While it is null, every broadcast the receiver
	 * gets is dropped.
	 */
	static ServiceListener serviceListener;
	/**
	 * A single shared instance, so the object registered here is the same one unregistered later.
	 */
	private static BroadcastReceiver receiver = new AdReceiver();

	/**
	 * 
	 * @param context
	 *            Context, The application from which the SDK is being called
	 * @param serviceListener
	 *            A ServiceListener which gets called for various service based
	 *            callbacks
	 */
	public static void setServiceListener(Context context,
			ServiceListener serviceListener) {
		// Stored before the receiver is registered, so broadcasts that arrive right after
		// registration find a listener.
		PelmeVex.serviceListener = serviceListener;
		Logger.debug("setServiceListener:listener:" + serviceListener);
		if (serviceListener != null) {
			PelmeVexService.registerReceiver(context.getApplicationContext(), receiver);
			// Ad closes the service recorded while no listener was set are replayed to the new
			// listener. The list is then cleared so each close is delivered once.
			ArrayList<AdController> controllers = PelmeVexService.getClosedAdControllers();
			for (int i = 0; i < controllers.size(); i++) {
				Logger.debug("setServiceListener:adController:"
						+ controllers.get(i));
				PelmeVex.serviceListener.onAdClosed(controllers.get(i),
						controllers.get(i).isRemovedFromPool(), controllers.get(i).getAdParams());
			}
			PelmeVexService.clearClosedAdControllers();
			PelmeVexService.sendAction(context.getApplicationContext(), "app-resumed");
		} else {
			// A null listener means the app is pausing. The service is told first, then the
			// receiver is removed.
			PelmeVexService.sendAction(context.getApplicationContext(), "app-paused");
			PelmeVexService.unregisterReceiver(context.getApplicationContext(), receiver);
		}
	}

	/**
	 * Initializes the SDK with specified parameters.
	 * 
	 * @param context
	 *            Context Context, The application from which the SDK is being
	 *            called
	 * @param serverUrl
	 *            A String URL which is used to initialize and configure the SDK
	 * @param appId
	 *            A String App Id
	 * @param loggy
	 *            A boolean value indicating whether logging is enabled
	 */
	public static void initialize(Context context, String serverUrl,
			String appId, boolean loggy) {
		// An empty map, so the service receives only the three fixed entries.
		HashMap<String, String> params = new HashMap<String, String>();
		initialize(context, serverUrl, appId, loggy, params);
	}

	/**
	 * Initializes the SDK with specified parameters. Parameters are stored in a
	 * hashmap so that other parameters can be added without affecting the
	 * interface of this method.
	 * 
	 * @param context
	 *            Context The application from which the SDK is being called
	 * @param serverUrl
	 *            A String URL which is used to initialize and configure the SDK
	 * @param appId
	 *            A String App Id
	 * @param loggy
	 *            A boolean value indicating whether logging is enabled
	 * @param params
	 *            HashMap<String, String> containing String keys and therefore
	 *            string parameters
	 */
	public static void initialize(Context context, String serverUrl,
			String appId, boolean loggy, HashMap<String, String> params) {
		Bundle data = new Bundle();
		PelmeVexService.start(context);
		// Caller params are copied first, so the fixed keys written after them overwrite any
		// caller entry with the same name.
		for (String key : params.keySet()) {
			data.putString(key, params.get(key));
		}
		data.putString("server-url", serverUrl);
		data.putString("app-id", appId);
		data.putBoolean("loggy", loggy);
		PelmeVexService.sendActionWithData(context, "device-init", data);
	}

	/**
	 * Starts the SDK engine. This method should be called after the
	 * device-initialized callback is called in the ServiceListener
	 * 
	 * @param context
	 *            Context The application from which the SDK is being called
	 */
	public static void startEngine(Context context) {
		PelmeVexService.sendAction(context, "engine-start");
	}

	/**
	 * Unregisters the service receiver and tells the service that the app
	 * entered the background
	 * 
	 * @param context
	 */
	public static void enterBackground(Context context) {
		PelmeVexService.unregisterReceiver(context.getApplicationContext(), receiver);
		PelmeVexService.sendAction(context, "ad-enter-background");
	}

	/**
	 * Loads an ad based on the given AdRequest. When the ad is loaded the
	 * ad-did-load callback is called in the ServiceListener
	 * 
	 * @param context
	 *            Context The application from which the SDK is being called
	 * @param adRequest
	 *            An AdRequest containing custom metadata
	 */
	public static void loadAd(Context context, AdRequest adRequest) {
		Logger.debug("adLoadReqeust()");
		AdController adController = getAdController(adRequest.getAdUnit());
		if (adController != null) {
			// Milliseconds since the cached ad was loaded. 1800000 ms is 30 minutes, so an ad
			// loaded 31 minutes ago is dropped and requested again.
			long age = System.currentTimeMillis()
					- adController.getLoadTime();
			// ads older than 30 minutes are requested again
			if (adController.isInvalidated()
					|| adController.isConsumed()
					|| age > 1800000L) {
				// The old controller is removed before init-ad, so later lookups cannot return it.
				PelmeVexService.removeAdController(adRequest.getAdUnit());
				Bundle data = new Bundle();
				data.putString("adunit", adRequest.getAdUnit());
				PelmeVexService.sendActionWithData(context, "init-ad",
						MiscUtils.mapToBundle(adRequest.getParams(), data));
			} else if (adController.needsReload()) {
				// A fresh, unused controller is reloaded in place only when it reports it needs
				// it. Otherwise the call does nothing.
				adController.prepareReload();
				AdManager.getInstance().reloadAd(adController, false);
			}

		} else {
			// No cached controller for this ad unit, so a new one is requested with the ad unit
			// plus the request params.
			Bundle data = new Bundle();
			data.putString("adunit", adRequest.getAdUnit());
			PelmeVexService.sendActionWithData(context, "init-ad",
					MiscUtils.mapToBundle(adRequest.getParams(), data));
		}

	}

	/**
	 * Returns null when the service holds no controller for the ad unit.
	 */
	public static AdController getAdController(String adUnitId) {
		return PelmeVexService.lookupAdController(adUnitId);
	}

}
