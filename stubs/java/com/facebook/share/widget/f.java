/* Stand-in for the sign-in SDK's game request dialog result. */
package com.facebook.share.widget;

public class f {
	private final String requestId;

	f(String requestId) {
		this.requestId = requestId;
	}

	public String a() {
		return requestId;
	}
}
