/*
 * Builds an AdRequest from the zone and parameter map and passes it to PelmeVex.loadAd on the main
 * thread.
 */
package com.pelmevex.android.listener;

import android.content.Context;

import com.pelmevex.android.PelmeVex;
import com.pelmevex.android.creative.AdRequest;
import com.pelmevex.android.service.manifest.Logger;

import java.util.HashMap;

class LoadAdTask implements Runnable {
	final AdEventHandler owner;
	private final HashMap paramsMap;
	private final Context context;
	private final String zone;

	LoadAdTask(AdEventHandler _owner, HashMap _paramsMap, String _zone,
			Context _context) {
		owner = _owner;
		paramsMap = _paramsMap;
		zone = _zone;
		context = _context;
	}

	@Override
	public void run() {
		AdRequest load_req;
		// A null parameter map is replaced by an empty one, so the request for the zone is still
		// made, just without custom parameters.
		if (paramsMap != null) {
			load_req = new AdRequest(zone, paramsMap);
		} else {
			Logger
					.info("error : load request parameters invalid, check  vars");
			HashMap<String,String> map = new HashMap<String,String>();
			load_req = new AdRequest(zone, map);
		}
		// A null context drops the request after logging, so nothing is sent to the service for
		// this zone.
		if (context != null && load_req != null) {
			PelmeVex.loadAd(context, load_req);
		} else {
			Logger
					.info("error : load request parameters invalid, check context");
		}
	}
}
