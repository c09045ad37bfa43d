/*
 * Immutable URL and size pair. The constructor is package-private, so only code in this package,
 * such as AdResponse.parse, can create one.
 */
package com.pelmevex.android.service.config;

import java.io.Serializable;

/**
 * One downloadable asset of a manifest creative. A size of 0 means unknown.
 */
public class AdCreative implements Serializable {
	private final String url;
	private final long size;

	AdCreative(String url, long size) {
		this.url = url;
		this.size = size;
	}

	public String getUrl() {
		return url;
	}

	public long getSize() {
		return size;
	}
}
