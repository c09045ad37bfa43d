/*
 * Two maps keyed by zone that AdResponse.parse fills directly through package access. getZoneUrls
 * returns the live URL map, and a zone missing from the workflows map uses the default workflow.
 */
package com.pelmevex.android.service.config;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The ad-source part of the manifest: for each zone the URL of its creative HTML and the name of
 * its workflow (null for the default workflow).
 */
public class AdSourceConfig implements Serializable {
	final HashMap<String, String> zoneUrls = new HashMap<String, String>();
	final HashMap<String, String> workflows = new HashMap<String, String>();

	public Map<String, String> getZoneUrls() {
		return zoneUrls;
	}

	public String getWorkflow(String zone) {
		return workflows.get(zone);
	}
}
