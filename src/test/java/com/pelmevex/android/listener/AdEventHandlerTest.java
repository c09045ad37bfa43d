/*
 * Tests AdEventHandler end to end against the AdServer. Initialising fetches, saves and refreshes
 * the manifest; loadAd reuses or requests controllers again; and showAd starts AdActivity, whose
 * close is reported as closed and then dismissed. Every listener callback appends a string to
 * events under its lock, and the helpers wait on those strings through await. sdk is one
 * process-wide instance and the saved manifest file persists, so tests that need a first fetch
 * delete that file, and the server's recorded requests are cleared before each test.
 */
package com.pelmevex.android.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.pelmevex.android.PelmeVex;
import com.pelmevex.android.WithAdServer;
import com.pelmevex.android.creative.AdActivity;
import com.pelmevex.android.creative.AdController;
import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.config.AdResponse;

import adserver.AdServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class AdEventHandlerTest extends WithAdServer {
	final List<String> events = new ArrayList<String>();
	Application ctx;
	/**
	 * The same instance serves every test, so its manifest and loaded controllers carry over
	 * unless a test replaces them.
	 */
	AdEventsController sdk = AdEventHandler.getInstance();

	final AdEventsListener listener = new AdEventsListener() {
		public void onEngineStarted(String s) { add("engine:" + s); }
		public void onAdLoaded(String zone) { add("loaded:" + zone); }
		public void onAdFailed(String zone) { add("failed:" + zone); }
		public void onAdClosed(String zone) { add("closed:" + zone); }
		public void onAdDismissed(String zone) { add("dismissed:" + zone); }
	};

	void add(String e) {
		// Callbacks may run on threads other than the test's, so reads and writes share the list's
		// lock.
		synchronized (events) { events.add(e); }
	}

	boolean has(String e) {
		synchronized (events) { return events.contains(e); }
	}

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		server.clearRequests();
	}

	/**
	 * starts is a running total: events is not cleared here, so the wait ends once engine:started
	 * has appeared that many times since the last clear.
	 */
	void start(String url, String appId, int starts) throws Exception {
		sdk.initialize(ctx, url, appId, listener);
		sdk.register(ctx);
		await(() -> countEvents("engine:started") >= starts);
	}

	int countEvents(String e) {
		synchronized (events) { return Collections.frequency(events, e); }
	}

	AdController load(String zone) throws Exception {
		sdk.loadAd(ctx, zone, new HashMap<String, String>());
		await(() -> has("loaded:" + zone) || has("failed:" + zone));
		return PelmeVex.getAdController(zone);
	}

	@Test
	public void initialiseFetchesAndSavesTheManifest() throws Exception {
		File saved = new File(ctx.getDir("pelmevex", Context.MODE_PRIVATE), "pelmevex.manifest.current");
		// Deleting the saved manifest makes this start POST to the server instead of reusing a
		// stored copy.
		saved.delete();
		start(server.baseUrl() + "/manifest", "adcore", 1);
		AdServer.Recorded post = server.requests().get(0);
		assertEquals("POST /manifest", post.toString());
		assertTrue(post.body, post.body.contains("\"app_id\":\"adcore\""));
		assertTrue(saved.exists());
		assertEquals("adcore-site", PelmeVexService.getAdHandler().getAdResponse().getSettings().getSite().getId());
	}

	@Test
	public void badServerUrlOrAppIdGivesError100AndStillStarts() throws Exception {
		start(server.baseUrl() + "/manifest", "adcore", 1);
		// Each start: error 100, engine-started, device-initialized, then the engine start.
		for (String[] bad : new String[][] { { "http://bad url", "adcore" }, { server.baseUrl() + "/manifest", "no-such-app" } }) {
			events.clear();
			ShadowLog.clear();
			// Two engine:started events are awaited for each bad start, matching the sequence
			// noted above.
			start(bad[0], bad[1], 2);
			assertTrue(ShadowLog.getLogsForTag("PelmeVex").stream()
					.anyMatch(l -> l.msg.contains("error code: 100")));
		}
		// The rejected manifest does not replace the saved one.
		assertEquals("adcore-site", PelmeVexService.getAdHandler().getAdResponse().getSettings().getSite().getId());
	}

	@Test
	public void manifestRefreshKeepsCleansAndRetries() throws Exception {
		File assets = ctx.getDir("pelmevex", Context.MODE_PRIVATE);
		new File(assets, "pelmevex.manifest.current").delete();
		File stray = new File(assets, "stray.bin");
		// The file is named by toFileName from a server URL; unlike stray.bin, it must survive the
		// cleanup that follows the fetch.
		File logo = new File(assets, AdResponse.toFileName(server.baseUrl() + "/adcore/logo.png"));
		assertTrue(stray.createNewFile() && logo.createNewFile());
		start(server.baseUrl() + "/manifest", "adcore", 1);
		assertFalse(stray.exists());
		assertTrue(logo.exists());
		String etag = PelmeVexService.getAdHandler().getAdResponse().getETag();

		// The next start reads the saved manifest, sends its ETag and keeps it on 304.
		events.clear();
		server.clearRequests();
		start(server.baseUrl() + "/manifest", "adcore", 1);
		// The saved ETag goes out as If-None-Match; the server's header names are read in lower
		// case.
		assertEquals(etag, server.requests().get(0).headers.get("if-none-match"));
		AdResponse kept = PelmeVexService.getAdHandler().getAdResponse();
		assertEquals(etag, kept.getETag());
		assertTrue(kept.getAdSourceConfig().getZoneUrls().containsKey("plain-load"));

		// Without a network nothing is sent; the fetch is retried 20 s later.
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network makes the SDK see no connection; the old value is kept so it can
		// be restored.
		shadowOf(cm).setActiveNetworkInfo(null);
		events.clear();
		server.clearRequests();
		ShadowLog.clear();
		sdk.initialize(ctx, server.baseUrl() + "/manifest", "adcore", listener);
		await(() -> ShadowLog.getLogsForTag("PelmeVex").stream()
				.anyMatch(l -> l.msg.equals("internet unavailable. will retry in 20.0 seconds")));
		assertEquals(0, server.requests().size());
		shadowOf(cm).setActiveNetworkInfo(network);
		// Advancing the clock by 20 s makes the delayed retry due; await then idles it.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
		await(() -> has("engine:started"));
		assertEquals(1, sent("/manifest").size());
	}

	@Test
	public void loadReusesFreshAdsAndRequestsOldOnes() throws Exception {
		start(server.baseUrl() + "/manifest", "adcore", 1);
		AdController ad = load("plain-load");
		assertTrue(has("loaded:plain-load"));
		load("no-such-zone");
		assertTrue(has("failed:no-such-zone"));
		load("gone");
		assertTrue(has("failed:gone"));

		// Loading a fresh zone again, with null params, keeps the very same controller.
		sdk.loadAd(ctx, "plain-load", null);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(ad, PelmeVex.getAdController("plain-load"));

		events.clear();
		java.lang.reflect.Field loadTime = AdController.class.getDeclaredField("loadTime");
		loadTime.setAccessible(true);
		// Reflection moves the private loadTime 31 minutes back (31 × 60000 ms), and the test
		// expects a new controller for the now-old ad.
		loadTime.set(ad, System.currentTimeMillis() - 31 * 60000);
		assertNotSame(ad, load("plain-load"));
		assertTrue(has("loaded:plain-load"));
	}

	@Test
	public void showAndCloseReportsClosedThenDismissed() throws Exception {
		start(server.baseUrl() + "/manifest", "adcore", 1);
		load("plain-show");
		ActivityController<AdActivity> shown = show("plain-show");
		WebView web = (WebView) shadowOf(shown.get()).getContentView();
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("adcore plain creative"));
		shown.get().finish();
		shown.destroy();
		await(() -> has("dismissed:plain-show"));
		// The sublist from closed onward must hold exactly closed and then dismissed.
		assertEquals("[closed:plain-show, dismissed:plain-show]",
				events.subList(events.indexOf("closed:plain-show"), events.size()).toString());

		// Showing a zone that was never loaded reports failed.
		sdk.showAd(ctx, "never-loaded");
		await(() -> has("failed:never-loaded"));
	}

	@Test
	public void closeWithoutListenerIsReplayedAndConsumedAdIsRequestedAgain() throws Exception {
		start(server.baseUrl() + "/manifest", "adcore", 1);
		AdController ad = load("plain-replay");
		ActivityController<AdActivity> shown = show("plain-replay");
		PelmeVex.enterBackground(ctx);
		// Going to the background and removing the listener leaves no one to receive the close.
		PelmeVex.setServiceListener(ctx, null);
		shown.get().finish();
		shown.destroy();
		// The sleep and idle give a close callback time to arrive; none may arrive.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(has("closed:plain-replay"));

		// Registering again replays the close, and the ad is then marked consumed.
		sdk.register(ctx);
		await(() -> has("dismissed:plain-replay"));
		assertTrue(has("closed:plain-replay") && ad.isConsumed());

		events.clear();
		server.clearRequests();
		assertNotSame(ad, load("plain-replay"));
		// The consumed ad is not reused: its creative is fetched once more.
		assertEquals(1, sent("/adcore/plain.html").size());
	}

	ActivityController<AdActivity> show(String zone) {
		sdk.showAd(ctx, zone);
		shadowOf(Looper.getMainLooper()).idle();
		// The started intent must target AdActivity. The helper then builds and sets up that
		// activity itself, because Robolectric does not launch started activities.
		Intent intent = shadowOf(ctx).getNextStartedActivity();
		assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AdActivity.class, intent).setup();
	}
}
