/*
 * Contract for getting creatives: setConfig supplies the manifest's source settings, fetchAd
 * returns the HTML, and the two resolve methods return URLs for a placement and a creative id.
 */
package com.pelmevex.android.service.api;

import com.pelmevex.android.service.config.AdSourceConfig;

/**
 * Fetches creative HTML by id, with the config the manifest supplies.
 */
public interface AdSource {

	void setConfig(AdSourceConfig config);

	/**
	 * @return the creative HTML, or null when it cannot be had
	 */
	String fetchAd(String placement, String creativeId);

	String resolveUrl(String placement, String creativeId);

	String resolveCreativeUrl(String placement, String creativeId);
}
