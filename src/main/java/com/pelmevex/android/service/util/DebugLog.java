/*
 * Static forwarders from the workflow code to Logger.
 */
package com.pelmevex.android.service.util;

import com.pelmevex.android.service.manifest.Logger;

/**
 * Debug logging for the workflows; forwards to the SDK's Logger.
 */
public class DebugLog {

	public static void debug(String msg) {
		Logger.debug(msg);
	}

	public static void debug(String msg, Throwable t) {
		Logger.debug(msg, t);
	}

	/**
	 * This form goes through Logger.log, so it is written at info level under the given tag.
	 */
	public static void debug(String tag, String msg) {
		Logger.log(tag, msg);
	}

	public static void error(String msg) {
		// Only the message is written, with no stack trace.
		Logger.error(msg, null);
	}

	public static void error(String msg, Throwable t) {
		Logger.error(msg, t);
	}

	public static void log(String tag, String msg) {
		Logger.log(tag, msg);
	}
}
