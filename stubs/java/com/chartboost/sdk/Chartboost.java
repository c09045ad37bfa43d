/* Stand-in for the Chartboost ad SDK's ad API: caches and shows interstitials and rewarded videos per location, answering through the delegate registered with a_2, on the main looper. */
package com.chartboost.sdk;

import com.chartboost.sdk.b.c;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {

	/** Test-only: when set, cache requests fail with this error. */
	public static c testLoadError;
	private static final Set<String> interstitials = new HashSet<String>();
	private static final Set<String> rewardedVideos = new HashSet<String>();

	public static void cacheInterstitial(final String location) {
		final c error = testLoadError;
		a_2.post(() -> {
			if (error != null) {
				a_2.delegate.a(location, error);
			} else if (a_2.delegate.a(location)) {
				interstitials.add(location);
				a_2.delegate.c(location);
			}
		});
	}

	public static boolean hasInterstitial(String location) {
		return interstitials.contains(location);
	}

	/** A cached interstitial is shown once: displayed, dismissed, closed. */
	public static void showInterstitial(final String location) {
		if (!interstitials.contains(location) || !a_2.delegate.b(location)) return;
		interstitials.remove(location);
		a_2.post(() -> a_2.delegate.g(location));
		a_2.post(() -> a_2.delegate.d(location));
		a_2.post(() -> a_2.delegate.e(location));
	}

	public static void cacheRewardedVideo(final String location) {
		final c error = testLoadError;
		a_2.post(() -> {
			if (error != null) {
				a_2.delegate.c(location, error);
			} else {
				rewardedVideos.add(location);
				a_2.delegate.p(location);
			}
		});
	}

	public static boolean hasRewardedVideo(String location) {
		return rewardedVideos.contains(location);
	}

	/** A cached video is played once to its end, earning one reward unit, then dismissed and closed. */
	public static void showRewardedVideo(final String location) {
		if (!rewardedVideos.contains(location) || !a_2.delegate.o(location)) return;
		rewardedVideos.remove(location);
		a_2.post(() -> a_2.delegate.u(location));
		a_2.post(() -> a_2.delegate.t(location));
		a_2.post(() -> a_2.delegate.a(location, 1));
		a_2.post(() -> a_2.delegate.q(location));
		a_2.post(() -> a_2.delegate.r(location));
	}

	/** Called before caching a rewarded video; the stand-in needs no preparation. */
	public static void b(boolean flag) {
	}
}
