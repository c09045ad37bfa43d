/*
 * Holds one manifest creative's numeric id and its assets, in the order parse added them; only
 * code in this package creates and fills it.
 */
package com.pelmevex.android.service.config;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A manifest creative (numeric id) and its assets keyed by asset id.
 */
public class Creative implements Serializable {
	final Long id;
	final Map<String, AdCreative> assets = new LinkedHashMap<String, AdCreative>();

	Creative(Long id) {
		this.id = id;
	}

	/**
	 * @param manifest the manifest this creative belongs to
	 * @return the assets keyed by asset id
	 */
	public Map<String, AdCreative> getCreatives(AdResponse manifest) {
		// Returns the live asset map, so a caller's changes show in the creative.
		return assets;
	}
}
