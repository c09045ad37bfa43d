/* Stand-in for the Audience Network ad SDK's load error. */
package com.facebook.ads;

public class AdError {
	private final int code;
	private final String message;

	AdError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getErrorCode() {
		return code;
	}

	public String getErrorMessage() {
		return message;
	}
}
