/*
 * Holds an ad unit and a parameter map. The map is stored by reference, so changes the caller
 * makes later show through getParams.
 */
package com.pelmevex.android.creative;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * One ad load: the ad unit (zone) and the caller's parameters.
 */
public class AdRequest {
	private final String adUnit;
	private final HashMap<String, String> params;

	public AdRequest(String adUnit, HashMap<String, String> params) {
		this.adUnit = adUnit;
		this.params = params;
	}

	public String getAdUnit() {
		return adUnit;
	}

	public Map<String, String> getParams() {
		return params;
	}

	/**
	 * The ad unit that the service's intents and actions carry under "adunit".
	 */
	public static String readAdUnit(Bundle extras) {
		// Null when the bundle has no adunit entry.
		return extras.getString("adunit");
	}
}
