/*
 * Static wrappers over android.util.Log: the untagged forms log under one fixed SDK tag at debug,
 * info, warn or error level, and the tagged forms log under the caller's tag.
 */
package com.pelmevex.android.service.manifest;

import android.util.Log;

/**
 * Local diagnostic logging of the SDK to android.util.Log under the tag "PelmeVex", or under the
 * caller's tag for the tagged forms.
 */
public class Logger {
	private static final String TAG = "PelmeVex";

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void debug(String msg, Throwable t) {
		Log.d(TAG, msg, t);
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void warn(String msg) {
		Log.w(TAG, msg);
	}

	public static void warn(String msg, Throwable t) {
		Log.w(TAG, msg, t);
	}

	public static void error(String msg, Throwable t) {
		Log.e(TAG, msg, t);
	}

	/**
	 * Of the tagged forms, logError writes at error level and both log overloads write at info
	 * level.
	 */
	public static void logError(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void log(String tag, String msg, Throwable t) {
		Log.i(tag, msg, t);
	}
}
