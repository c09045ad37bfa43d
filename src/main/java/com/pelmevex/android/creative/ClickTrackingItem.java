/*
 * Pairs a click-tracking URL with the VastCreative that collected it; both are fixed at
 * construction.
 */
package com.pelmevex.android.creative;

/**
 * A ClickTracking URL collected from a VAST wrapper document, re-injected into the final one.
 */
public class ClickTrackingItem {

	final VastCreative owner;
	private final String url;

	public ClickTrackingItem(VastCreative owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
