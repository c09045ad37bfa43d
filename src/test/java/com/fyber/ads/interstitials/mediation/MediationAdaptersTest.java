/*
 * Tests each mediation adapter the way the host uses it: start it with a settings map, call
 * checkForAds, showAd, validate and playVideo on the adapters it hands out, then check their
 * event, message and validationResult fields. Callbacks are queued on the main looper, so step()
 * runs them one at a time to check their order, and idle() drains them all. Some SDK classes carry
 * static test flags (testClick, testLoadError, testNoFill, testFetchFails). Each test sets a flag
 * only around the calls that need it and resets it in finally, because the flags outlive the test.
 */
package com.fyber.ads.interstitials.mediation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.b.c;
import com.facebook.ads.InterstitialAdListener;
import com.fyber.ads.videos.mediation.VideoAdapterListener;
import com.fyber.ads.videos.mediation.VideoValidationResult;
import com.fyber.mediation.admob.AdMobAdapter;
import com.fyber.mediation.chartboost.ChartboostAdapter;
import com.fyber.mediation.chartboost.ChartboostDelegate;
import com.fyber.mediation.facebook.FacebookMediationAdapter;
import com.fyber.mediation.fyber.FyberAdapter;
import com.fyber.mediation.unityads.UnityAdsAdapter;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.ads.android.UnityAds;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the mediation host: starts each adapter with its settings and drives the interstitial and
 * video adapters it returns (this package is the host's, for showAd and checkForAds). Network
 * callbacks are posted on the main looper; step() runs one of them.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationAdaptersTest {

	private Activity activity;

	@Before
	public void setUp() {
		// setup() moves the activity through create, start and resume, so the adapters receive a
		// running activity.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void mobileAdsLoadsAndShows() {
		AdMobAdapter admob = new AdMobAdapter();
		// An empty map is refused; the ad.unit.id key is what lets the second start succeed.
		assertFalse(admob.start(activity, settings()));
		assertTrue(admob.start(activity, settings("ad.unit.id", "unit")));
		idle();
		InterstitialAdapterListener ad = admob.getInterstitialAdapter();
		// Nothing has been cached yet, so showing fails until checkForAds has run.
		assertFalse(ad.showAd(activity));
		ad.checkForAds(activity);
		idle();
		assertEquals("available", ad.event);
		// The flag holds only while showAd runs; finally clears it even if the assertion fails, so
		// other tests see the default.
		InterstitialAd.testClick = true;
		try {
			assertTrue(ad.showAd(activity));
		} finally {
			InterstitialAd.testClick = false;
		}
		// Three queued tasks, run one at a time, give shown, clicked and closed in that order.
		step();
		assertEquals("shown", ad.event);
		step();
		assertEquals("clicked", ad.event);
		step();
		assertEquals("closed", ad.event);
		// After closed, showAd returns false again.
		assertFalse(ad.showAd(activity));
	}

	@Test
	public void chartboostPrecachesShowsAndReports() {
		ChartboostAdapter cb = new ChartboostAdapter();
		// Start needs both AppId and AppSignature; either one alone is refused.
		assertFalse(cb.start(activity, settings("AppId", "app")));
		assertFalse(cb.start(activity, settings("AppSignature", "sig")));
		assertTrue(cb.start(activity, settings("AppId", "app", "AppSignature", "sig", "LogLevel", "LOUD")));
		idle();
		// The test expects the value LOUD to be logged as level ALL, while NONE in the later test
		// stays NONE.
		assertEquals("log level ALL", lastLog("Chartboost"));
		InterstitialAdapterListener ad = cb.getInterstitialAdapter();
		VideoAdapterListener<?> video = cb.getVideoAdapter();
		assertNull(ad.event);
		// Advancing the looper clock by 1500 ms runs the tasks delayed until then; only after that
		// does event change from null to available.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals("available", ad.event);

		assertTrue(ad.showAd(activity));
		step();
		assertEquals("shown", ad.event);
		ChartboostDelegate user = new ChartboostDelegate(cb);
		user.f("fyber_interstitial");
		assertEquals("clicked", ad.event);
		// Clearing event shows whether a second call with the same location changes it; the test
		// expects it to stay null.
		ad.event = null;
		user.f("fyber_interstitial");
		assertNull(ad.event);
		// closed arrives from a queued task, so it appears only after idle.
		idle();
		assertEquals("closed", ad.event);
		assertFalse(ad.showAd(activity));
		// A failed show leaves its reason in message.
		assertEquals("Ad has not been cached yet.", ad.message);

		video.validate(activity);
		assertEquals(VideoValidationResult.Success, video.validationResult);
		idle();
		// Validation succeeds before playback and reports NoVideoAvailable after one full
		// playback.
		playToTheEnd(video);
		video.validate(activity);
		assertEquals(VideoValidationResult.NoVideoAvailable, video.validationResult);
		idle();

		try {
			// No ad found (like no internet) is only logged.
			Chartboost.testLoadError = c.NO_AD_FOUND;
			ad.event = null;
			ad.checkForAds(activity);
			idle();
			assertNull(ad.event);
			// With INTERNAL both adapters report. The interstitial's message and the video's event
			// are checked after finally has reset the flag, which works because idle has already
			// delivered them.
			Chartboost.testLoadError = c.INTERNAL;
			ad.checkForAds(activity);
			video.validate(activity);
			idle();
		} finally {
			Chartboost.testLoadError = null;
		}
		assertEquals("INTERNAL", ad.message);
		assertEquals("error", video.event);
	}

	@Test
	public void audienceNetworkLoadsAndShows() {
		FacebookMediationAdapter fb = new FacebookMediationAdapter();
		assertFalse(fb.start(activity, settings()));
		assertTrue(fb.start(activity, settings("placementId", "place")));
		InterstitialAdapterListener ad = fb.getInterstitialAdapter();
		assertFalse(ad.showAd(activity));
		idle();
		assertEquals("available", ad.event);
		assertTrue(ad.showAd(activity));
		step();
		assertEquals("shown", ad.event);
		InterstitialAdListener user = (InterstitialAdListener) ad;
		user.onAdClicked(null);
		assertEquals("clicked", ad.event);
		ad.event = null;
		user.onAdClicked(null);
		assertNull(ad.event);
		idle();
		assertEquals("closed", ad.event);
		assertFalse(ad.showAd(activity));
		// The next display clears the click flag.
		ad.checkForAds(activity);
		idle();
		assertTrue(ad.showAd(activity));
		step();
		user.onAdClicked(null);
		assertEquals("clicked", ad.event);
		idle();

		com.facebook.ads.InterstitialAd.testNoFill = true;
		try {
			ad.checkForAds(activity);
			idle();
		} finally {
			com.facebook.ads.InterstitialAd.testNoFill = false;
		}
		assertEquals("Facebook ad error (1001): No fill", ad.message);
	}

	@Test
	public void fyberAdapterAlwaysHasItsInterstitial() {
		FyberAdapter fyber = new FyberAdapter();
		// The interstitial adapter exists before start, and start accepts an empty settings map.
		assertNotNull(fyber.getInterstitialAdapter());
		assertTrue(fyber.start(activity, settings()));
		assertNotNull(fyber.getInterstitialAdapter());
	}

	@Test
	public void unityAdsShowsInterstitialAndVideoForTheirZones() {
		UnityAdsAdapter unity = new UnityAdsAdapter();
		// The game id "012" is refused while "12" below is accepted; an empty interstitial zone is
		// refused as well.
		assertFalse(unity.start(activity, settings("game.id.key", "012", "zone.id.interstitial", "i")));
		assertFalse(unity.start(activity, settings("game.id.key", "12", "zone.id.interstitial", "")));
		// Mixed value types: strings, plus one Boolean to check which types are passed on.
		Map<String, Object> settings = settings("game.id.key", "12", "zone.id.interstitial", "i",
				"zone.id.rewarded.video", "v", "openAnimated", "TRUE", "muteVideoSounds", "yes", "sid", "s1",
				"noOfferScreen", true);
		assertTrue(unity.start(activity, settings));
		InterstitialAdapterListener ad = unity.getInterstitialAdapter();
		VideoAdapterListener<?> video = unity.getVideoAdapter();
		idle();
		ad.checkForAds(activity);
		// No idle runs between checkForAds and this check, so available is set within the call
		// itself.
		assertEquals("available", ad.event);
		assertTrue(ad.showAd(activity));
		// Options are strings parsed as booleans ("yes" is false), sid stays text, other types are left out.
		String show = lastLog("UnityAds");
		assertTrue(show, show.startsWith("show zone i with "));
		assertTrue(show, show.contains("openAnimated=true") && show.contains("muteVideoSounds=false")
				&& show.contains("sid=s1") && !show.contains("noOfferScreen"));
		step();
		assertEquals("shown", ad.event);
		// step runs the shown task; idle then drains the rest, ending at closed.
		idle();
		assertEquals("closed", ad.event);

		ad.event = null;
		video.validate(activity);
		assertEquals(VideoValidationResult.Success, video.validationResult);
		playToTheEnd(video);
		// Playing the video leaves the interstitial's event untouched.
		assertNull(ad.event);

		UnityAds.testFetchFails = true;
		try {
			// Restarting with testFetchFails set makes both adapters report the failed fetch once
			// idle runs, while start itself still returns true.
			assertTrue(unity.start(activity, settings));
			idle();
		} finally {
			UnityAds.testFetchFails = false;
		}
		assertEquals("fetch failed", unity.getInterstitialAdapter().message);
		unity.getVideoAdapter().validate(activity);
		assertEquals(VideoValidationResult.NoVideoAvailable, unity.getVideoAdapter().validationResult);
	}

	@Test
	public void chartboostSettingsDefaultAndCacheFlags() {
		ChartboostAdapter cb = new ChartboostAdapter();
		// CacheInterstitials is given as a Boolean here rather than a string.
		assertTrue(cb.start(activity, settings("AppId", "app", "AppSignature", "sig", "LogLevel", "NONE",
				"CacheInterstitials", false)));
		idle();
		assertEquals("log level NONE", lastLog("Chartboost"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// CacheRewardedVideo is absent and so true; the interstitial is not precached.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FyberChartboostDelegate");
		assertTrue(logs.stream().anyMatch(l -> l.msg.equals("Precaching rewarded video...")));
		assertTrue(logs.stream().noneMatch(l -> l.msg.equals("Precaching interstitial ad...")));
		assertNull(cb.getInterstitialAdapter().event);
	}

	/**
	 * Reads the arguments as key, value pairs into a new HashMap. A later duplicate key replaces
	 * the earlier value, an odd count throws ArrayIndexOutOfBoundsException, and a non-String key
	 * throws ClassCastException.
	 */
	private static Map<String, Object> settings(Object... keysAndValues) {
		Map<String, Object> settings = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) settings.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return settings;
	}

	/** Plays the video as the host would: started, completed (reset), then dismissed. */
	private void playToTheEnd(VideoAdapterListener<?> video) {
		video.playVideo(activity);
		// Two steps run before started can be checked; the event of the first task is not looked
		// at.
		step();
		step();
		assertEquals("started", video.event);
		step();
		assertEquals("reset", video.event);
		idle();
		assertEquals("dismissed", video.event);
	}

	private static String lastLog(String tag) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		// With no log under the tag, get(-1) throws IndexOutOfBoundsException.
		return logs.get(logs.size() - 1).msg;
	}

	private static void idle() {
		// Runs every task already due on the main looper, including ones those tasks queue, but
		// none delayed past the current clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void step() {
		// Runs only the next queued task, so a test can see each event before the next callback
		// overwrites it.
		shadowOf(Looper.getMainLooper()).runOneTask();
	}
}
