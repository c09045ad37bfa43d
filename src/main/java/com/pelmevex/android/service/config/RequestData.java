/*
 * Builds the JSON body of a manifest request. The constructor sets fixed app and device keys,
 * setAppId and update add or overwrite keys, and toString renders the current object. These
 * methods share the object's lock, so a body is never rendered in the middle of an update.
 */
package com.pelmevex.android.service.config;

import android.content.Context;
import android.os.Build;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The manifest request body: a JSON object with "app_id", the app and device keys set here and
 * the session info of each update.
 */
public class RequestData {
	private final JSONObject json = new JSONObject();

	public RequestData(Context context) {
		put("package_id", context.getPackageName());
		put("os", "Android");
		put("os_version", Build.VERSION.RELEASE);
		put("manufacturer", Build.MANUFACTURER);
		put("model", Build.MODEL);
	}

	public synchronized void setAppId(String appId) {
		put("app_id", appId);
	}

	/**
	 * Adds or replaces each entry of the session info.
	 */
	public synchronized void update(Map<String, String> sessionInfo) {
		for (Map.Entry<String, String> e : sessionInfo.entrySet()) {
			put(e.getKey(), e.getValue());
		}
	}

	private void put(String key, String value) {
		try {
			// In org.json, putting a null value removes the key, so a null session value drops
			// that key.
			json.put(key, value);
		} catch (JSONException e) {
			// The JSONException is rethrown unchecked, so callers need no handling.
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public synchronized String toString() {
		return json.toString();
	}
}
