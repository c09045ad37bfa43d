/*
 * Tests how the SDK builds creatives from documents the AdServer serves. VAST wrappers are
 * followed to a final document whose video and template assets are downloaded and inlined, reward
 * ads fetch a reward and inline it, and failures end in onAdFailed. load() initialises the shared
 * AdEventHandler for an app id's manifest, waits for started, drops the zone's controller and
 * loads the zone again, so each test loads it from scratch. Results are read from the controller
 * PelmeVex returns and from the requests the server recorded.
 */
package com.pelmevex.android.creative;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Environment;

import com.pelmevex.android.PelmeVex;
import com.pelmevex.android.WithAdServer;
import com.pelmevex.android.listener.AdEventHandler;
import com.pelmevex.android.listener.AdEventsListener;
import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.config.VastAdConfig;
import com.pelmevex.android.service.web.JsInjector;

import adserver.AdServer;

import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class AdWorkflowTest extends WithAdServer {
	final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * A copy-on-write list, because listener callbacks may arrive off the test thread while await
	 * polls it.
	 */
	final List<String> results = new CopyOnWriteArrayList<String>();
	final AdEventsListener listener = new AdEventsListener() {
		public void onEngineStarted(String status) { results.add(status); }
		public void onAdLoaded(String zone) { results.add("loaded " + zone); }
		public void onAdFailed(String zone) { results.add("failed " + zone); }
		public void onAdClosed(String zone) {}
		public void onAdDismissed(String zone) {}
	};

	/** Initialises for the app id's manifest, then loads the zone; returns the zone's result. */
	String load(String appId, final String zone) throws InterruptedException {
		results.clear();
		AdEventHandler.getInstance().initialize(ctx, server.baseUrl() + "/manifest", appId, listener);
		AdEventHandler.getInstance().register(ctx);
		await(() -> results.contains("started"));
		// Removing the controller keeps a zone loaded by an earlier test from being reused.
		PelmeVexService.removeAdController(zone);
		AdEventHandler.getInstance().loadAd(ctx, zone, new HashMap<String, String>());
		await(() -> results.contains("loaded " + zone) || results.contains("failed " + zone));
		// If both events are present, loaded wins.
		return results.contains("loaded " + zone) ? "loaded" : "failed";
	}

	@Test
	public void vastAdFollowsWrapperDownloadsAndFillsTemplate() throws Exception {
		assertEquals("loaded", load("adwork-ads", "adwork-vast"));
		VastCreative ad = (VastCreative) PelmeVex.getAdController("adwork-vast");
		String base = server.baseUrl(), html = ad.getHtml();
		// Beacons of the wrapper carried into the final document, which fills ^#xml_doc#^.
		for (String beacon : new String[] { "wrap-imp", "wrap-start", "wrap-click", "final-imp" }) {
			// Each beacon URL must appear in the ad id, the wrapper's beacons as well as the final
			// document's.
			assertTrue(beacon, ad.getAdId().contains(base + "/track/" + beacon));
		}
		assertTrue(html.contains(ad.getAdId()));
		// The mp4 (not the webm) file; its 200-character name is cut to 100 plus ".mp4".
		File video = ad.getVideoFile();
		assertEquals(104, video.getName().length());
		// The file name joins host, port and server path with underscores, so the whole URL
		// becomes one flat name.
		assertTrue(video.getName().matches("127\\.0\\.0\\.1_\\d+_adwork_video\\.mp4_campaign_c0123.*\\.mp4"));
		assertEquals("ftypmp4 adwork test video", new String(java.nio.file.Files.readAllBytes(video.toPath())));
		assertTrue(html.contains("src=\"file://" + video.getAbsolutePath() + "\""));
		assertTrue(html.contains("data-zone=\"0\" data-site=\"site-42\""));
		for (String asset : new String[] { "tpl.css", "tpl.js" }) {
			assertFalse(html.contains(base + "/adwork/" + asset));
			assertTrue(new File(video.getParentFile(), "127.0.0.1_" + base.replaceAll(".*:", "") + "_adwork_" + asset).isFile());
		}
		assertTrue(html.contains(JsInjector.getInstance().getScript(false)));
		assertFalse(html.contains("^#"));
		// Keyword and header macros: known ones resolved, %RAND% drawn, unknown and empty dropped.
		String call = sent("/adwork/vast_wrapper.xml?").get(0).path;
		// Each lookahead checks one parameter, so the parameters may come in any order.
		assertTrue(call, call.matches(".*\\?(?=.*os=Android)(?=.*zone=adwork-vast)(?=.*r=\\d+)(?=.*fixed=yes)(?=.*lang=en).*"));
		assertFalse(call, call.contains("skip") || call.contains("empty") || call.contains("other"));
		for (AdServer.Recorded r : sent("/adwork/vast_wrapper.xml")) {
			assertEquals("Android", r.headers.get("x-os"));
			assertEquals("adwork-vast", r.headers.get("x-zone"));
			assertTrue(r.headers.get("x-rand").matches("\\d+"));
			assertEquals("yes", r.headers.get("x-fixed"));
			// The same macros reach the headers; a dropped macro gives no header at all.
			assertNull(r.headers.get("x-skip"));
		}

		// A mediation ad processed after it reads the document its config hands in.
		results.clear();
		server.clearRequests();
		AdEventHandler.getInstance().initialize(ctx, server.baseUrl() + "/manifest", "adwork-mediation", listener);
		await(() -> results.contains("started"));
		((VastAdConfig) PelmeVexService.getAdHandler().getAdResponse().getAd()).setStream(new URL(base + "/adwork/vast_final.xml").openStream());
		AdEventHandler.getInstance().loadAd(ctx, "adwork-mediated", new HashMap<String, String>());
		await(() -> results.contains("loaded adwork-mediated") || results.contains("failed adwork-mediated"));
		assertTrue(results.contains("loaded adwork-mediated"));
		assertTrue(sent("/adwork/mediated.xml").isEmpty());
	}

	@Test
	public void vastAdReloadedAfterANewManifestShowsTheNewVideo() throws Exception {
		assertEquals("loaded", load("adwork-ads", "adwork-vast"));
		VastCreative ad = (VastCreative) PelmeVex.getAdController("adwork-vast");
		File oldVideo = ad.getVideoFile();
		// A new manifest (another app's here) names another VAST document; its cleanup deletes the old video.
		results.clear();
		server.clearRequests();
		AdEventHandler.getInstance().initialize(ctx, server.baseUrl() + "/manifest", "adwork-reload", listener);
		await(() -> results.contains("started"));
		// The old video is already gone once started fires, before the zone is loaded again.
		assertFalse(oldVideo.exists());
		AdEventHandler.getInstance().loadAd(ctx, "adwork-vast", new HashMap<String, String>());
		await(() -> results.contains("loaded adwork-vast"));

		// The same controller object is kept, and its video, HTML and ad id are replaced by those
		// of the new document.
		assertSame(ad, PelmeVex.getAdController("adwork-vast"));
		assertTrue(ad.getVideoFile().isFile());
		assertTrue(ad.getHtml().contains("src=\"file://" + ad.getVideoFile().getAbsolutePath() + "\""));
		assertEquals("/adwork/vast_reload.xml?zone=adwork-vast", sent("/adwork/vast_reload.xml?").get(0).path);
		assertTrue(ad.getAdId().contains("reload-imp"));
		assertFalse(ad.getAdId().contains("wrap-imp"));
	}

	@Test
	public void vastWithoutMediaFileOrTooManyWrappersFails() throws Exception {
		assertEquals("failed", load("adwork-nomedia", "adwork-nomedia"));
		server.clearRequests();
		assertEquals("failed", load("adwork-loop", "adwork-loop"));
		// The looping wrapper is fetched exactly 8 times before the load fails.
		assertEquals(8, sent("/adwork/vast_loop.xml").size());
		// Failed over once, where the limit was reached: no later step set its ids.
		assertEquals("adwork-loop", PelmeVex.getAdController("adwork-loop").getZoneId());
	}

	@Test
	public void rewardAdFetchesRewardAndInlinesIt() throws Exception {
		// External storage is reported as mounted before the reward ad loads.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals("loaded", load("adwork-ads", "adwork-reward"));
		String base = server.baseUrl();
		String post = sent("/adwork/reward.json?").get(0).path;
		// width, height and publisher_id may come in any order.
		assertTrue(post, post.matches(".*(?=.*width=320)(?=.*height=480)(?=.*publisher_id=site-42).*"));
		// A form-encoded value holding zone, site and the current session id, where %3D is = and
		// %26 is &.
		assertTrue(post, post.contains("zone%3Dad-9%26site%3Dsite-42%26session%3D" + PelmeVexService.getSessionId()));
		String html = PelmeVex.getAdController("adwork-reward").getFinalHtml();
		assertTrue(html.contains("<iframe src=\"" + base + "/adwork/iframe.html\">"));
		assertTrue(html.contains("var reward = {\"code\": 200,\"url\": \"" + base + "/adwork/iframe.html\",\"reward\": \"10 coins\"};"));
		File dir = ctx.getDir("pelmevex", Context.MODE_PRIVATE);
		assertTrue(html.contains("<img src=\"file://" + new File(dir, "coin").getAbsolutePath() + "\">"));
		assertTrue(new File(dir, "127.0.0.1_" + base.replaceAll(".*:", "") + "_adwork_iframe.html").isFile());
		assertTrue(html.contains(JsInjector.getInstance().getScript(false)));

		assertEquals("failed", load("adwork-ads", "adwork-noreward"));
		// The reward document is requested once, and the load then fails.
		assertEquals(1, sent("/adwork/reward_none.json?").size());
	}

	@Test
	public void charDataIsFirstNonBlankCharacterDataUntrimmed() throws Exception {
		WorkflowRegistry.getInstance();
		// The newline and spaces before the CDATA section are skipped as blank, and " u " is
		// returned with its spaces.
		assertEquals(" u ", VastWorkflow.getCharDataFromElement(xml("<a>\n  <![CDATA[ u ]]>v</a>")));
		// A comment node is character data, and here it comes before the child element.
		assertEquals(" c ", VastWorkflow.getCharDataFromElement(xml("<a><!-- c --><b>x</b></a>")));
		// Only blank text and an element are present, so the result is an empty string.
		assertEquals("", VastWorkflow.getCharDataFromElement(xml("<a>  <b>x</b>  </a>")));
	}

	static Element xml(String s) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(s))).getDocumentElement();
	}
}
