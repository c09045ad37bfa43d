/* Stand-in for the sign-in SDK's story share content builder. */
package com.facebook.share.model;

public class h {
	private String objectProperty;
	private Action action;

	public h() {
	}

	public h a(String objectProperty) {
		this.objectProperty = objectProperty;
		return this;
	}

	public h a(Action action) {
		this.action = action;
		return this;
	}

	public StoryContent a() {
		return new StoryContent(objectProperty, action);
	}
}
