/*
 * Holds one impression URL and the VastCreative it came from; both are fixed at construction, and
 * only the URL has a getter.
 */
package com.pelmevex.android.creative;

/**
 * An Impression URL collected from a VAST wrapper document, re-injected into the final one.
 */
public class Impression {

	final VastCreative owner;
	private final String url;

	public Impression(VastCreative owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
