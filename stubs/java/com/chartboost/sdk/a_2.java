/* Stand-in for the Chartboost ad SDK's set-up API (obfuscated names as the adapter calls them). */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class a_2 {

	static final String TAG = "Chartboost";
	/** The registered callback object; every SDK answer goes to it. */
	static e delegate;

	/** Whether ads are cached automatically; the stand-in caches only on request. */
	public static void a(boolean cache) {
	}

	/** Starts the SDK: the registered delegate is told once that it is initialised. */
	public static void a(Activity activity, String appId, String appSignature) {
		post(() -> delegate.a());
	}

	public static void a(Activity activity) {
	}

	public static void a(e delegate) {
		a_2.delegate = delegate;
	}

	public static void b(Activity activity) {
	}

	public static void d(Activity activity) {
	}

	public static void a(c_2 mediation, String hostVersion) {
	}

	public static void a(com.chartboost.sdk.a.b_2 logLevel) {
		Log.i(TAG, "log level " + logLevel);
	}

	public static void g(String name) {
	}

	static void post(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}
}
