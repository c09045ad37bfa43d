package com.pelmevex.android.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelmevex.android.PelmeVex;
import com.pelmevex.android.creative.AdController;
import com.pelmevex.android.service.ServiceListener;
import com.pelmevex.android.service.manifest.Logger;

import java.util.HashMap;

/**
 * an instance of this class should be used to show the ad and related
 * information
 * 
 * 
 */
public class AdEventHandler implements AdEventsController, ServiceListener {
	/**
	 * Set only when InitTask runs. onDeviceInitialized passes it to startEngine, so it is null
	 * before that.
	 */
	Context p_context;
	AdEventsListener p_listener;
	/**
	 * Every task is posted to the main looper, so client callbacks and SDK calls run on the UI
	 * thread in posting order.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Lazily created. The synchronized getInstance keeps concurrent callers from creating two
	 * instances.
	 */
	private static AdEventsController instance;

	/**
	 * static method to return instance of this class
	 * 
	 * @return AdEventsController - an interface to the AdEventHandler instance
	 */
	public static synchronized AdEventsController getInstance() {
		if (instance == null) {
			instance = new AdEventHandler();
		} else {
			return instance;
		}
		return instance;
	}

	/**
	 * load a zone with string parameters
	 * 
	 * @param context
	 * @param zone
	 * @param paramsMap
	 */
	@Override
	public void loadAd(Context context, String zone, HashMap<String, String> paramsMap) {
		if (zone == null) {
			Logger
					.info("error : load request parameters invalid, check zone was null");
			// A null zone becomes the empty string, so the request is still posted.
			zone = "";
		}
		handler.post(new LoadAdTask(this, paramsMap, zone, context));
	}

	/**
	 * show an ad for a zone
	 * 
	 * @param context
	 *            includes an application context
	 * @param zone
	 *            is a string representation of the zone zone
	 */
	@Override
	public void showAd(final Context context, final String zone) {
		// A null context or zone makes this a silent no-op, with no callback.
		if (context != null && zone != null) {
			showAd(context, zone, false);
		}
	}

	/**
	 * show an ad for a zone
	 * 
	 * @param context
	 *            includes an application context
	 * @param zone
	 *            is a string representation of the zone zone
	 */
	public void showAd(final Context context, final String zone,
			final boolean immersive) {
		handler.post(new ShowAdTask(this, zone, context, immersive));
	}

	/**
	 * initialize the AdEventHandler
	 * 
	 * @param context
	 *            includes an application context
	 * @param baseURL
	 *            is the base url to the ad service
	 * @param appID
	 *            is the alphanumeric identifier for the application
	 * @param adListener
	 *            is the interface to the client for modified callback
	 * @param loggy
	 *            is to toggle logging on or off
	 */
	public void initialize(Context context, String baseURL, String appID,
			AdEventsListener adListener, boolean loggy) {
		// Stored before validation, so the listener is set even if initialization stops below.
		p_listener = adListener;
		// Exceptions thrown here are only logged. Initialization still continues unless the
		// context or listener is null, with a null baseURL or appID replaced by the empty string.
		try {
			if (context == null) {
				throw new RuntimeException("Context context cannot be null");
			}
			if (baseURL == null) {
				baseURL = "";
				throw new RuntimeException("String baseURL cannot be null");

			}
			if (appID == null) {
				appID = "";
				throw new RuntimeException("String appID cannot be null");

			}
			if (adListener == null) {
				throw new RuntimeException(
						"IAdEventsListener listener cannot be null");

			}

		} catch (Exception e) {
			Logger
					.error(
							" problem encountered in initialization, see following message",
							e);
			if (context == null || adListener == null) {
				return;
			}
		}
		if (appID == null) {
			appID = "";
		}
		// Without an app id the base URL is blanked as well.
		if (appID.length() == 0) {
			baseURL = "";
		}
		handler.post(new InitTask(this, context, baseURL,
				appID, loggy));
	}

	/**
	 * initialize the AdEventHandler
	 * 
	 * @param context
	 *            includes an application context
	 * @param baseURL
	 *            is the base url to the ad service
	 * @param appID
	 *            is the alphanumeric identifier for the application
	 * @param adListener
	 *            is the interface to the client for modified callback
	 */
	@Override
	public void initialize(Context context, String baseURL, String appID,
			AdEventsListener adListener) {
		initialize(context, baseURL, appID, adListener, true);
	}


	/**
	 * device initialized listener callback, starts the engine
	 */
	@Override
	public void onDeviceInitialized() {
		Logger.info("Jordan: on device initialized");
		// Engine start follows device init automatically. It uses the context stored by InitTask.
		PelmeVex.startEngine(p_context);
	}

	/**
	 * Engine Started listener callback echoed to IAdEventsListener
	 */
	@Override
	public void onEngineStarted() {
		handler.post(new EngineStartedTask(this));
	}

	/**
	 * Engine Stopped listener callback, only logged
	 */
	@Override
	public void onEngineStopped() {
		Logger.info("northwind service has stopped");
	}

	/**
	 * Error listener callback, only logged
	 */
	@Override
	public void onError(int errorCode, final String errorMessage) {
		Logger.info("problem encountered with error code: " + errorCode
				+ " message: " + errorMessage);
	}

	/**
	 * Ad Loaded listener callback echoed to IAdEventsListener
	 */
	@Override
	public void onAdLoaded(final AdController adController) {
		handler.post(new AdLoadedTask(this, adController));
	}

	/**
	 * Ad Failed listener callback echoed to IAdEventsListener
	 */
	@Override
	public void onAdFailed(final AdController adController) {
		handler.post(new AdFailedTask(this, adController));
	}

	/**
	 * Ad Closed listener callback echoed to IAdEventsListener
	 */
	@Override
	public void onAdClosed(final AdController adController,
			final boolean removedFromPool,
			final HashMap<String, String> adParams) {
		// The ad unit is read on the calling thread. The closed task is posted before the dismiss
		// task, so onAdClosed, when sent, reaches the client first.
		String adUnit = adController.getAdUnit();
		handler.post(new AdClosedTask(this, removedFromPool, adUnit));
		handler.post(new DismissTask(this, adUnit));
	}

	/**
	 * 
	 * @param context
	 *            the context used to register this handler as the service
	 *            listener
	 */
	@Override
	public void register(final Context context) {
		// A null context leaves the handler unregistered without any callback.
		if (context == null) {
			return;
		}
		PelmeVex.setServiceListener(context, this);
	}

}
