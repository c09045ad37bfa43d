/*
 * Declares the client-facing calls, meant to run in order: initialize, then register, then loadAd
 * for a zone with a map of string parameters, then showAd for that zone.
 */
package com.pelmevex.android.listener;

import android.content.Context;

import java.util.HashMap;

/**
 * The simplified client API: initialize, register, then load and show ads by zone.
 */
public interface AdEventsController {

	void loadAd(Context context, String zone, HashMap<String, String> paramsMap);

	void showAd(Context context, String zone);

	void initialize(Context context, String baseURL, String appID, AdEventsListener adListener);

	void register(Context context);
}
