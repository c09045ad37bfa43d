/* Stand-in for the sign-in SDK's game request content builder. */
package com.facebook.share.model;

public class c {
	private String message;
	private String title;
	private d filters;
	private b_2 actionType;
	private String objectId;

	public c() {
	}

	public c a(String message) {
		this.message = message;
		return this;
	}

	public c b(String title) {
		this.title = title;
		return this;
	}

	public c a(d filters) {
		this.filters = filters;
		return this;
	}

	public c a(b_2 actionType) {
		this.actionType = actionType;
		return this;
	}

	public c c(String objectId) {
		this.objectId = objectId;
		return this;
	}

	public RequestContent a() {
		return new RequestContent(message, title, filters, actionType, objectId);
	}
}
