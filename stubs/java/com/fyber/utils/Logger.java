/* Stand-in for the mediation host SDK's logger: writes to android.util.Log. */
package com.fyber.utils;

import android.util.Log;

public class Logger {

	public static void info(String tag, String message) {
		Log.i(tag, message);
	}

	public static void warn(String tag, String message) {
		Log.w(tag, message);
	}

	public static void error(String tag, String message) {
		Log.e(tag, message);
	}
}
