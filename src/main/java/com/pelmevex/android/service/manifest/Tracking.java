package com.pelmevex.android.service.manifest;

/**
 * Internal analytics events (ManifestLoaded with ext, 304 or int). An event is one line
 * "name=detail" handed to the remote log queue, so send never blocks the caller.
 */
public class Tracking {

	public static String createEvent(String name, String detail) {
		return name + "=" + detail;
	}

	public static void send(String event) {
		com.pelmevex.android.creative.Logger.log(event);
	}
}
