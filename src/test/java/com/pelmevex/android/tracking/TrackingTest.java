/*
 * Runs tracking end to end against the local ad server. PelmeVex.initialize loads a manifest,
 * TrackerRegistry files its trackers by event, and each Tracker sends its URL with values filled
 * by MacroManager. The tests also check how a targeting answer updates PelmeVexService's request
 * parameters and how TrackingQueue bounds what it posts. Targeting, the registry and the macro
 * instance are shared static state, so several tests reset them first.
 */
package com.pelmevex.android.tracking;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Build;

import com.pelmevex.android.PelmeVex;
import com.pelmevex.android.WithAdServer;
import com.pelmevex.android.listener.AdEventHandler;
import com.pelmevex.android.service.PelmeVexService;

import adserver.AdServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest extends WithAdServer {
	final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Lists tracker types in registry order so that whole lists can be compared.
	 */
	static List<String> types(List<Tracker> trackers) {
		List<String> types = new ArrayList<String>();
		for (Tracker t : trackers) types.add(t.getType());
		return types;
	}

	/**
	 * Re-initializes the SDK with only do_not_track set: with true the dnt tracker is not sent,
	 * and with false it is.
	 */
	void init(boolean doNotTrack) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("do_not_track", String.valueOf(doNotTrack));
		PelmeVex.initialize(ctx, server.baseUrl() + "/manifest", "adwork-track", false, params);
	}

	@Test
	public void manifestTrackersSendOnTheirEvents() throws Exception {
		PelmeVexService.setTargeting(null);
		server.clearRequests();
		init(true);
		// The OnTargeting answer (a repeated key keeps its last value) is sent last.
		await(() -> "gold".equals(PelmeVexService.getRequestParameters().get("tier")));
		assertEquals("sports", PelmeVexService.getRequestParameters().get("segment"));
		// GET trackers only (in any case), under their known events, tracker macros filled.
		TrackerRegistry reg = TrackerRegistry.getInstance();
		assertEquals(Arrays.asList("load", "dnt"), types(reg.trackersByEvent.get("OnManifestLoaded")));
		assertEquals(Arrays.asList("ad"), types(reg.trackersByEvent.get("OnAdReady")));
		assertFalse(reg.trackersByEvent.containsKey("OnNoSuchEvent"));
		String url = reg.trackersByEvent.get("OnManifestLoaded").get(0).getUrl();
		// The stored URL still holds %EVENT_NAME% and %RAND%; they are filled only when the
		// tracker is sent, as the path check below shows.
		assertTrue(url, url.endsWith("/track/load?type=load&os=Android&lang=en&ev=%EVENT_NAME%&r=%RAND%"));

		List<AdServer.Recorded> load = sent("/track/load");
		assertEquals(1, load.size());
		assertTrue(load.get(0).path.matches("/track/load\\?type=load&os=Android&lang=en&ev=OnManifestLoaded&r=\\d+"));
		// Headers carry the session id, the event name and the tracker type, and x-nope is left
		// out.
		assertEquals(PelmeVexService.getSessionId(), load.get(0).headers.get("x-session"));
		assertEquals("OnManifestLoaded", load.get(0).headers.get("x-event"));
		assertEquals("load", load.get(0).headers.get("x-type"));
		assertEquals("yes", load.get(0).headers.get("x-fixed"));
		assertFalse(load.get(0).headers.containsKey("x-nope"));
		assertEquals(0, sent("/track/dnt").size() + sent("/track/post").size());

		init(false);
		await(() -> sent("/track/dnt").size() == 1);

		PelmeVexService.removeAdController("adwork-track");
		AdEventHandler.getInstance().loadAd(ctx, "adwork-track", new HashMap<String, String>());
		await(() -> sent("/track/ad").size() == 1);
		// Macros with no value for this ad come out empty, while wf is sent as the text null.
		assertEquals("/track/ad?ev=OnAdReady&zone=adwork-track&crid=&wf=null&ord=", sent("/track/ad").get(0).path);
	}

	@Test
	public void targetingAnswerIsReadOnlyWhenWellFormed() throws Exception {
		String base = server.baseUrl() + "/adwork/";
		// Other events ignore the answer; a malformed element discards the whole map.
		PelmeVexService.setTargeting(Collections.singletonMap("segment", "kept"));
		new Tracker("t", base + "targeting.json", null, false).send("OnInit", MacroManager.getInstance(), null);
		assertEquals("kept", PelmeVexService.getRequestParameters().get("segment"));
		new Tracker("t", base + "targeting_bad.json", null, false).send("OnTargeting", MacroManager.getInstance(), null);
		assertNull(PelmeVexService.getRequestParameters().get("segment"));
	}

	@Test
	public void macrosGiveDeviceAppAndSessionValues() {
		// Clearing the singleton makes getInstance build a fresh instance, so values changed by
		// earlier tests are gone.
		MacroManager.instance = null;
		MacroManager m = MacroManager.getInstance();
		assertEquals("Android", m.getValue("%OS%"));
		assertEquals(Build.MODEL, m.getValue("%MODEL%"));
		assertEquals(PelmeVexService.getDeviceResolution(), m.getValue("%DEVICE_RES%"));
		assertEquals(PelmeVexService.getPackageId(), m.getValue("%PACKAGE_ID%"));
		assertEquals(PelmeVexService.getAppId(), m.getValue("%APP_ID%"));
		assertEquals(PelmeVexService.getSessionId(), m.getValue("%SESSION_ID%"));
		// %RAND% is computed on every read, so two reads differ.
		assertNotEquals(m.getValue("%RAND%"), m.getValue("%RAND%"));
		assertNull(m.getValue("%NOPE%"));
		// Only the first macro of allMacros found is replaced, everywhere it occurs.
		assertEquals("m=%MANU%&o=Android&p=Android", m.replaceMacros("m=%MANU%&o=%OS%&p=%OS%"));
		// Values are put in literally; a macro with no value gives nothing to send.
		m.values.put("%OS%", "a$1\\b");
		assertEquals("o=a$1\\b", m.replaceMacros("o=%OS%"));
		m.values.remove("%OS%");
		assertNull(m.replaceMacros("o=%OS%"));
	}

	@Test
	public void queueKeepsAtMostHundredLines() throws Exception {
		// TrackingQueue reads its endpoint from this system property; it is cleared in finally so
		// other tests do not post there.
		System.setProperty("pelmevex.log.url", server.baseUrl() + "/log/bound");
		TrackingQueue q = new TrackingQueue();
		try {
			// 150 lines are queued before start but only 100 are posted, the hundredth carrying
			// line99, so the lines past the cap are the ones dropped.
			for (int i = 0; i < 150; i++) q.enqueue("line" + i);
			q.start();
			await(() -> sent("/log/bound").size() >= 100);
			// The pause gives any post beyond the hundredth time to arrive before the count is
			// taken.
			Thread.sleep(300);
			List<AdServer.Recorded> posts = sent("/log/bound");
			assertEquals(100, posts.size());
			assertEquals("AndroidSDK=line99", posts.get(99).body);
		} finally {
			q.interrupt();
			System.clearProperty("pelmevex.log.url");
		}
	}
}
