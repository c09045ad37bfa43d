/*
 * Keeps one device's extra ad-call parameters as name-value pairs in insertion order. A repeated
 * name replaces the value but keeps its first position, and getParameters returns the live map.
 */
package com.pelmevex.android.service.config;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One device's extra ad-call parameters from additional_ad_call_params. Values may hold macros.
 * Serializable because the saved manifest holds it.
 */
public class AdCallParams implements Serializable {

	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	public void addParam(String name, String value) {
		parameters.put(name, value);
	}

	public Map<String, String> getParameters() {
		return parameters;
	}
}
