/*
 * Receives service broadcasts and hands each recognised event to the listener stored in
 * PelmeVex.serviceListener. For the ad events (loaded, closed, failed), it first resolves the
 * AdController from the ad unit carried in the intent extras. An unresolvable controller is
 * reported to the listener as error 11 instead of the event.
 */
package com.pelmevex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelmevex.android.creative.AdController;
import com.pelmevex.android.creative.AdRequest;
import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.manifest.Logger;

/**
 * Forwards service broadcasts to PelmeVex.serviceListener by action name. Unknown actions are
 * ignored.
 */
class AdReceiver extends BroadcastReceiver {
	/**
	 * Reads the ad unit from the intent extras and looks it up in the service's controller
	 * registry; a null result means no controller is registered for that unit.
	 */
	private AdController findAdController(Intent intent) {
		return PelmeVexService.lookupAdController(AdRequest.readAdUnit(intent
				.getExtras()));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug("onReceive:ServiceListner:" + PelmeVex.serviceListener);
		Logger.debug("onRecieve:Intent:" + intent);
		// Events that arrive while no listener is set (before setServiceListener, or after it is
		// passed null) are dropped, not queued.
		if (intent != null && PelmeVex.serviceListener != null) {
			String action = intent.getAction();

			if (action.equals("device-initialized")) {
				PelmeVex.serviceListener.onDeviceInitialized();
			} else if (action.equals("engine-started")) {
				PelmeVex.serviceListener.onEngineStarted();
			} else if (action.equals("engine-stopped")) {
				PelmeVex.serviceListener.onEngineStopped();
			} else if (action.equals("ad-did-load")) {
				AdController adController = findAdController(intent);

				if (adController != null) {
					PelmeVex.serviceListener.onAdLoaded(adController);
				} else {
					// Error code 11 is used for every ad event whose controller cannot be
					// resolved.
					PelmeVex.serviceListener.onError(11,
							"Could not find AdController");
				}
			} else if (action.equals("ad-closed")) {
				AdController adController = findAdController(intent);
				if (adController != null) {
					// The pool-removal flag and ad parameters come from the controller itself, not
					// from the intent.
					PelmeVex.serviceListener.onAdClosed(adController,
							adController.isRemovedFromPool(),
							adController.getAdParams());
				} else {
					PelmeVex.serviceListener.onError(11,
							"Could not find AdController");
				}

			} else if (action.equals("ad-did-fail")) {
				AdController adController = findAdController(intent);
				if (adController != null) {
					PelmeVex.serviceListener.onAdFailed(adController);
				} else {
					PelmeVex.serviceListener.onError(11,
							"Could not find AdController");
				}

			} else if (action.equals("error")) {
				// Both values come from the extras; a missing error-code reads as 0,
				// Bundle.getInt's default.
				String errorMessage = intent.getExtras().getString(
						"error-message");
				int errorCode = intent.getExtras().getInt("error-code");
				PelmeVex.serviceListener.onError(errorCode, errorMessage);
			}
		}
	}
}
