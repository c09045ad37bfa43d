/*
 * Pairs a tracking event name with its beacon URL and the VastCreative it belongs to. All three
 * are fixed at construction, and only the event and the URL have getters.
 */
package com.pelmevex.android.creative;

/**
 * A Tracking beacon (event name and URL) collected from a VAST wrapper document, re-injected into
 * the final one.
 */
public class TrackingItem {

	final VastCreative owner;
	private final String event;
	private final String url;

	public TrackingItem(VastCreative owner, String event, String url) {
		this.owner = owner;
		this.event = event;
		this.url = url;
	}

	public String getEvent() {
		return event;
	}

	public String getUrl() {
		return url;
	}
}
