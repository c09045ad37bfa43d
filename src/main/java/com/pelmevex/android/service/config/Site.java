/*
 * Immutable site id; only code in this package, such as AdResponse.parse, creates one.
 */
package com.pelmevex.android.service.config;

import java.io.Serializable;

/**
 * The app's site (publisher) on the ad server.
 */
public class Site implements Serializable {
	private final String id;

	Site(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
