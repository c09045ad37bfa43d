/*
 * Wraps the app secret; getNativeInterface returns this same object for the engine.
 */
package com.welletec.android.library;

/**
 * Session state built from the app secret; the engine receives it at bind time.
 */
public class SessionInfo {

	final String appSecret;

	public SessionInfo(String appSecret) {
		this.appSecret = appSecret;
	}

	public Object getNativeInterface() {
		return this;
	}
}
