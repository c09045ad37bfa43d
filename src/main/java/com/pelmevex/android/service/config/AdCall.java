/*
 * Parses one ad call entry from JSON into a URI, call method, request arguments and headers,
 * keeping the raw text as well. It then renders the arguments either as a JSON request body or as
 * a query string after the URI. Argument values that match a key in the shared MacroManager value
 * map are replaced by that macro's current value, in the output for toRequestJson or in place for
 * resolveArgs. readJson must run first, since the other methods read the maps it builds.
 */
package com.pelmevex.android.service.config;

import com.pelmevex.android.tracking.MacroManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdCall extends AdConfig implements Serializable {
    public static String MEDIATION_TYPE = "mediation";
	
	private String rawJson;
	private String callMethod;
	private Map<String, String> requestArgs;
	private String adCallUri = null;
    private Map<String, String> headers;
    private boolean hasAdCallUri;

    public String getAdCallUri() {
		return this.adCallUri;
	}

	public String getCallMethod() {
		return this.callMethod;
	}
	
	public String getRawJson() {
		return rawJson;
	}

	@Override
	public void readJson(JSONObject jObject) throws JSONException {
		// Stored before any field is parsed, so getRawJson returns the whole input even if a later
		// lookup throws.
		rawJson = jObject.toString();
		if (jObject.has("ad_call_uri")) this.adCallUri = jObject.getString("ad_call_uri");
		if (jObject.has("call_method")) callMethod = jObject.getString("call_method");
		if (jObject.has("ad_call_request_args")) {
			// A fresh map replaces any earlier one, so a second readJson drops the old arguments.
			requestArgs = new HashMap<String, String>();
			JSONObject args = jObject.getJSONObject("ad_call_request_args");
			JSONArray nameArray = args.names();
			// org.json returns null names for an empty object, which leaves an empty map here.
			if (nameArray != null) {
				for(int i = 0; i < nameArray.length(); i++) {
					String nextName = nameArray.getString(i);
					String nextValue = args.getString(nextName);
					requestArgs.put(nextName, nextValue);
				}
			}
		}
		if (jObject.has("ad_call_headers")) {
		    headers = new HashMap<String, String>();
		    JSONObject headersJson = jObject.getJSONObject("ad_call_headers");
		    JSONArray headerNames = headersJson.names();
		    if (headerNames != null) {
		        for (int i=0; i<headerNames.length(); i++) {
		            String name = headerNames.getString(i);
		            String value = headersJson.getString(name);
		            headers.put(name, value);
		        }
		    }
		}
		if (adCallUri != null)
		    hasAdCallUri = true;
	}

	public JSONObject toRequestJson() throws JSONException {
		JSONObject adCallJson = new JSONObject();
		// With no arguments the result is an empty object, without even adUri.
		if (requestArgs != null && requestArgs.size() > 0) {
			Map<String, String> macros = MacroManager.getInstance().values;
			for (Entry<String, String> arg : requestArgs.entrySet()) {
				// If args hold ("lat", "%LAT%") and the macro map has "%LAT%" set to "52.1", the
				// output gets lat = "52.1".
				if (macros.containsKey(arg.getValue())) {// macro
				    adCallJson.put(arg.getKey(), macros.get(arg.getValue()));
				} else if (arg.getKey().equals("location")) {
				    adCallJson.put(arg.getKey(), macros.get("%LAT%") + "," + macros.get("%LONG%"));
				} else {
					adCallJson.put(arg.getKey(), arg.getValue());
				}
			}
			
			// Put after the loop, so it replaces any argument that is also named adUri.
			adCallJson.put("adUri", adCallUri);
		}
		return adCallJson;
	}
	
	public void resolveArgs() {
		if (requestArgs != null && requestArgs.size() > 0) {
			Map<String, String> macros = MacroManager.getInstance().values;
			for (Entry<String, String> arg : requestArgs.entrySet()) {
				// Only existing keys get new values, which is not a structural change, so the
				// HashMap iteration carries on.
				if (macros.containsKey(arg.getValue())) {// macro
					requestArgs.put(arg.getKey(), macros.get(arg.getValue()));
				}
			}
		}
	}

	/**
	 * builds the ad-call uri as a query string
	 */
	public String toQueryString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.adCallUri);
		int i = 0;
		// Needs requestArgs to be non-null, which holds only if readJson saw ad_call_request_args.
		for (Entry<String, String> entry : requestArgs.entrySet()) {
			// Every entry but the last gets a trailing "&". For URI "u" and args {a=1, b=2} this
			// gives "ua=1&b=2", in map iteration order.
			if (i != requestArgs.size()-1) {
				sb.append(entry.getKey() + "=" +entry.getValue()+"&");
			} else {
				sb.append(entry.getKey() + "=" +entry.getValue());
			}
			i++;
		}
		return sb.toString();
	}

	public AdCall() {
	}

}
