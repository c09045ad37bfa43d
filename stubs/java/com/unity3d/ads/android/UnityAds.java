/* Stand-in for the UnityAds video SDK: init fetches ads for every zone, and a show of the selected zone plays one video to its end, answering the listener on the main looper. */
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

public class UnityAds {

	/** Test-only: when true, fetches fail. */
	public static boolean testFetchFails;
	private static IUnityAdsListener listener;
	private static String zone;
	private static boolean fetched;
	private static boolean showing;

	public static String getSDKVersion() {
		return "stand-in";
	}

	public static void setDebugMode(boolean on) {
	}

	public static void init(Activity activity, String gameId, final IUnityAdsListener listener) {
		final boolean fails = testFetchFails;
		UnityAds.listener = listener;
		fetched = false;
		post(() -> {
			fetched = !fails;
			if (fails) listener.onFetchFailed();
			else listener.onFetchCompleted();
		});
	}

	public static void changeActivity(Activity activity) {
	}

	public static void setZone(String zoneId) {
		if (listener == null) throw new IllegalStateException("UnityAds has not been initialised");
		zone = zoneId;
	}

	/** True once the fetch has completed, while no video is showing. */
	public static boolean canShow() {
		return fetched && !showing;
	}

	public static boolean show(Map<String, Object> options) {
		if (!canShow()) return false;
		Log.i("UnityAds", "show zone " + zone + " with " + options);
		showing = true;
		final String shownZone = zone;
		post(() -> listener.onShow());
		post(() -> listener.onVideoStarted());
		// This stub passes the zone id as the reward item key and never reports a skip, while
		// Unity Ads passes the reward item's key and sets skipped when the user skips.
		post(() -> listener.onVideoCompleted(shownZone, false));
		post(() -> {
			showing = false;
			listener.onHide();
		});
		return true;
	}

	private static void post(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}
}
