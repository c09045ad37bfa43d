/*
 * Hands each queued event line straight to Logger.logToAndroidSdk, with no buffering, retry or
 * filtering of its own.
 */
package com.pelmevex.android.creative;

/**
 * Delivers the lines queued by Logger.log (through TrackingQueue) to the remote log.
 */
public class EventDispatcher {

	/**
	 * Runs on the queue's thread, where Logger's blocking POST is fine.
	 */
	public static void dispatch(String event) {
		Logger.logToAndroidSdk(event);
	}
}
