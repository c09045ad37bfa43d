/*
 * Holds the site, which has id "" until a manifest's settings section replaces it, and the
 * templates by id, in the order parse read them. getTemplate returns null for an unknown id.
 */
package com.pelmevex.android.service.config;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The manifest's app-level settings: the site and the HTML templates by id.
 */
public class Settings implements Serializable {
	Site site = new Site("");
	final Map<Long, AdTemplate> templates = new LinkedHashMap<Long, AdTemplate>();

	public AdTemplate getTemplate(Long id) {
		return templates.get(id);
	}

	public Site getSite() {
		return site;
	}
}
