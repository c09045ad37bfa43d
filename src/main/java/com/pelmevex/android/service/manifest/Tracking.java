/*
 * Formats an analytics event as one name=detail line and passes it on for remote logging.
 */
package com.pelmevex.android.service.manifest;

/**
 * Internal analytics events (ManifestLoaded with ext, 304 or int). An event is one line
 * "name=detail" handed to creative.Logger.log, which queues it for the remote log (or drops it
 * while that logging is disabled), so send never blocks the caller.
 */
public class Tracking {

	public static String createEvent(String name, String detail) {
		// createEvent("ManifestLoaded", "304") gives "ManifestLoaded=304".
		return name + "=" + detail;
	}

	public static void send(String event) {
		com.pelmevex.android.creative.Logger.log(event);
	}
}
