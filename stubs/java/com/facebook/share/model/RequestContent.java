/* Stand-in for the sign-in SDK's game request content. */
package com.facebook.share.model;

public class RequestContent {
	public final String message;
	public final String title;
	public final d filters;
	public final b_2 actionType;
	public final String objectId;

	RequestContent(String message, String title, d filters, b_2 actionType, String objectId) {
		this.message = message;
		this.title = title;
		this.filters = filters;
		this.actionType = actionType;
		this.objectId = objectId;
	}
}
