/*
 * Adds to the base "vast" config an ad call URI, request arguments, headers and per-device extra
 * parameters, all read from JSON. Of the extra parameter entries, only those whose device equals
 * the current device name are kept. writeJson writes the URI, arguments and headers back but not
 * the extra parameters. The stream is set by callers and is not touched by the JSON methods.
 */
package com.pelmevex.android.service.config;

import com.pelmevex.android.service.PelmeVexService;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VastAdConfig extends AdConfig {

    private String adCallUri;

    private Map<String, String> requestArgs;

    private Map<String, String> headers;

    /**
     * Keyed by device name, so after readJson it holds at most one entry, for the current device.
     */
    private Map<String, AdCallParams> additionalParams;

    private InputStream stream = null;

    public VastAdConfig() {
        super("vast");
    }

    public String getAdCallUri() {
        return this.adCallUri;
    }

    public Map<String, String> getRequestArgs() {
        return requestArgs;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, AdCallParams> getAdditionalParams() {
        return additionalParams;
    }

    public void setStream(final InputStream stream) {
        this.stream = stream;
    }

    public InputStream getStream() {
        return this.stream;
    }

    /**
     * Sets the config data from the json ad creative config configuration.
     */
    @Override
    public void readJson(final JSONObject jObject) throws JSONException {
        // The base fields are read first, and then the subclass fields.
        super.readJson(jObject);
        if (jObject.has("ad_call_uri")) {
            this.adCallUri = jObject.getString("ad_call_uri");
        }
        if (jObject.has("ad_call_request_args")) {
            this.requestArgs = new HashMap<String, String>();
            JSONObject args = jObject.getJSONObject("ad_call_request_args");
            JSONArray nameArray = args.names();
            // An empty args object yields null names, so requestArgs stays an empty map.
            if (nameArray != null) {
                for (int i = 0; i < nameArray.length(); i++) {
                    String nextName = nameArray.getString(i);
                    String nextValue = args.getString(nextName);
                    this.requestArgs.put(nextName, nextValue);
                }
            }
        }
        if (jObject.has("ad_call_headers")) {
            headers = new HashMap<String, String>();
            JSONObject headersJson = jObject.getJSONObject("ad_call_headers");
            JSONArray headerNames = headersJson.names();
            if (headerNames != null) {
                for (int i = 0; i < headerNames.length(); i++) {
                    String name = headerNames.getString(i);
                    String value = headersJson.getString(name);
                    headers.put(name, value);
                }
            }
        }

        // Read once before the loop. If it were null, equals would never match and no parameters
        // would be kept.
        String currentDevice = PelmeVexService.getDeviceName();
        if (jObject.has("additional_ad_call_params")) {
            // Created whenever the key is present, even if no entry matches, so an empty map means
            // there was no match and null means the key was absent.
            additionalParams = new HashMap<String, AdCallParams>();
            JSONArray addParamsArray = jObject.getJSONArray("additional_ad_call_params");
            for (int i = 0; i < addParamsArray.length(); i++) {
                JSONObject addParamObj = addParamsArray.getJSONObject(i);
                // Entries without a device key are skipped.
                if (addParamObj.has("device")) {
                    AdCallParams adParams = new AdCallParams();
                    final String device = addParamObj.getString("device");
                    if (device.equals(currentDevice)) {
                        JSONArray nameArray = addParamObj.names();
                        if (nameArray != null) {
                            for (int j = 0; j < nameArray.length(); j++) {
                                String name = nameArray.getString(j);
                                String value = addParamObj.getString(name);
                                // The device key itself is left out. {"device":"X","foo":"1"} on
                                // device X gives {X: {foo=1}}.
                                if (!name.equals("device")) {
                                    adParams.addParam(name, value);
                                }
                            }
                        }
                        // A later entry for the same device replaces an earlier one.
                        additionalParams.put(device, adParams);
                    }
                }
            }
        }
    }

    /**
     * Writes the json which consists of config data from the json ad creative config configuration.
     */
    @Override
    public void writeJson(final JSONObject jObject) throws JSONException {
        super.writeJson(jObject);
        // A null URI is left out rather than written.
        if (adCallUri != null) {
            jObject.put("ad_call_uri", adCallUri);
        }
        // Null or empty maps are not written, so reading the output back gives null instead of an
        // empty map.
        if ((requestArgs != null) && (requestArgs.size() > 0)) {
            JSONObject reqArgsJObject = new JSONObject();
            for (Entry<String, String> arg : requestArgs.entrySet()) {
                reqArgsJObject.put(arg.getKey(), arg.getValue());
            }
            jObject.put("ad_call_request_args", reqArgsJObject);
        }
        if ((headers != null) && (headers.size() > 0)) {
            JSONObject headersJOject = new JSONObject();
            for (Entry<String, String> header : headers.entrySet()) {
                headersJOject.put(header.getKey(), header.getValue());
            }
            jObject.put("ad_call_headers", headersJOject);
        }
    }

}
