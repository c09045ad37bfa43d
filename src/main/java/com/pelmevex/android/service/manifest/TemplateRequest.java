/*
 * Derives a template's URL and a short hash from a VAST ad config; setAdConfig must come first, as
 * both other methods read the config.
 */
package com.pelmevex.android.service.manifest;

import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.config.VastAdConfig;

/**
 * Names the HTML template of a VAST ad config: its URL for an app and zone, and a hash that
 * identifies it. The template comes from the current manifest's settings.
 */
public class TemplateRequest {

	private VastAdConfig config;

	public void setAdConfig(VastAdConfig cfg) {
		config = cfg;
	}

	/**
	 * Hex hash of the config's template id and ad-call URI plus the given parts (nulls skipped).
	 */
	public String buildHash(String firstPart, String secondPart) {
		StringBuilder sb = new StringBuilder();
		// Example: template id 7, URI "u" and parts "a" and "b" hash the text "7|u|a|b"; a null
		// part also drops its separator.
		sb.append(config.getTemplateId()).append('|').append(config.getAdCallUri());
		if (firstPart != null) {
			sb.append('|').append(firstPart);
		}
		if (secondPart != null) {
			sb.append('|').append(secondPart);
		}
		return Integer.toHexString(sb.toString().hashCode());
	}

	/**
	 * The template's template_uri followed by /appId/zoneId, without a query.
	 */
	public String getUrl(String appId, String zoneId) {
		String uri = PelmeVexService.getAdHandler().getAdResponse().getSettings()
				.getTemplate(config.getTemplateId()).getTemplateUri();
		// appId and zoneId go in unencoded, so "T", "a1" and "z2" give "T/a1/z2".
		return uri + "/" + appId + "/" + zoneId;
	}
}
