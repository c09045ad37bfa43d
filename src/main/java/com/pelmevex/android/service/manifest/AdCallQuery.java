/*
 * Builds an ad-call URL in steps: set the base, add parameters, then read it back as a URI or as
 * text.
 */
package com.pelmevex.android.service.manifest;

import java.net.URI;

/**
 * An ad-call URL: a base URL plus parameters, as base?k=v&amp;... with the values URL-encoded.
 */
public interface AdCallQuery {

	void setUrl(String baseUrl);

	/**
	 * A later value for the same key replaces the earlier one; a null value is skipped.
	 */
	void addParam(String key, String value);

	URI getUrl();

	/**
	 * @return the same URL as getUrl, as text
	 */
	String toString();
}
