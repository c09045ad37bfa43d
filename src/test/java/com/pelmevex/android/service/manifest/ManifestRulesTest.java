/*
 * Tests the manifest model classes and helpers without a server: AdCall, VastAdConfig and
 * AdTemplate reading JSON, ManifestManagerImpl's retry scheduling on the main looper, and
 * MiscUtils' conversion between Bundle and Map. The retry test sets the handler, retryCount and
 * the static PelmeVexService.listener by hand, and restores the listener in finally.
 */
package com.pelmevex.android.service.manifest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.config.AdCall;
import com.pelmevex.android.service.config.AdTemplate;
import com.pelmevex.android.service.config.VastAdConfig;
import com.pelmevex.android.service.util.MiscUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManifestRulesTest {

	@Test
	public void adCallReadsOnlyThePresentKeys() throws Exception {
		AdCall call = new AdCall();
		call.readJson(new JSONObject("{ad_call_uri:'http://a/?', call_method:'GET', ad_call_request_args:{z:'9'}}"));
		// A second read keeps ad_call_uri and the request args from the first read, while
		// getRawJson holds only the latest input.
		call.readJson(new JSONObject("{call_method:'POST'}"));
		assertEquals("POST", call.getCallMethod());
		assertEquals("http://a/?z=9", call.toQueryString());
		assertEquals("{\"call_method\":\"POST\"}", call.getRawJson());
	}

	@Test
	public void vastConfigKeepsOnlyThisDevicesExtraParams() throws Exception {
		VastAdConfig cfg = new VastAdConfig();
		// Of the three entries, only the one whose device equals this device's name is kept, keyed
		// by that name and with its device key removed.
		cfg.readJson(new JSONObject("{template_id:3, ad_call_uri:'http://v', ad_call_headers:{h:'%RAND%'},"
				+ "additional_ad_call_params:[{device:'" + PelmeVexService.getDeviceName() + "', k:'v'},"
				+ "{device:'other', x:'y'}, {k:'none'}]}"));
		assertEquals("vast", cfg.getType());
		assertEquals(Long.valueOf(3), cfg.getTemplateId());
		assertEquals("%RAND%", cfg.getHeaders().get("h"));
		assertEquals(1, cfg.getAdditionalParams().size());
		Map<String, String> extra = cfg.getAdditionalParams().get(PelmeVexService.getDeviceName()).getParameters();
		assertEquals("{k=v}", extra.toString());
		assertNull(cfg.getRequestArgs());
	}

	@Test
	public void templateSurvivesAJsonRoundTrip() throws Exception {
		AdTemplate t = new AdTemplate();
		t.readJson(new JSONObject("{id:5, template_uri:'http://t', assets:['a.css','b.js']}"));
		AdTemplate copy = new AdTemplate();
		// Reading toJsonObject back must rebuild an equal template, and a template read without
		// template_type writes none.
		copy.readJson(t.toJsonObject());
		assertEquals(t.toString(), copy.toString());
		assertEquals(Long.valueOf(5), copy.getId());
		assertTrue(!t.toJsonObject().has("template_type"));
	}

	@Test
	public void retryWaitsTwentySecondsTimesTheFailuresThenGivesUp() {
		Context ctx = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, each run of the retry task posts another attempt, as the loop
		// checks.
		shadowOf(cm).setActiveNetworkInfo(null);
		ManifestManagerImpl m = new ManifestManagerImpl(ctx);
		m.handler = new Handler(Looper.getMainLooper());
		for (int n = 1; n <= 3; n++) {
			m.createRetryTask().run();
			assertEquals(n, m.retryCount);
			// The delay is 20000 ms times the failure count, so 20, 40 and 60 seconds for runs 1
			// to 3; clearing the callbacks leaves only the newest post to check.
			assertEquals(SystemClock.uptimeMillis() + 20000 * n,
					shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
			m.handler.removeCallbacksAndMessages(null);
		}
		final List<Integer> errors = new ArrayList<Integer>();
		PelmeVexService.Listener saved = PelmeVexService.listener;
		PelmeVexService.listener = new PelmeVexService.Listener() {
			public void onError(int code, String message) { errors.add(code); }
			public void onEvent(String action, Bundle extras) {}
		};
		try {
			// Past the retry limit the task reports error code 100 once through the listener and
			// posts nothing, so the next scheduled time is 0.
			m.retryCount = 999;
			m.createRetryTask().run();
		} finally {
			PelmeVexService.listener = saved;
		}
		assertEquals("[100]", errors.toString());
		assertEquals(0, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
	}

	@Test
	public void bundleAndMapConvert() {
		Bundle b = new Bundle();
		b.putString("zone", "z1");
		b.putBoolean("loggy", true);
		HashMap<String, String> map = MiscUtils.bundleToMap(b);
		assertEquals("z1", map.get("zone"));
		// A non-string value keeps its key but maps to null, and a null bundle gives an empty map.
		assertTrue(map.containsKey("loggy") && map.get("loggy") == null);
		assertTrue(MiscUtils.bundleToMap(null).isEmpty());
		map.put("zone", "z2");
		Bundle out = new Bundle();
		out.putString("adunit", "u");
		// mapToBundle writes into the given bundle and returns it, overwriting matching keys and
		// keeping the others; a null map leaves it unchanged.
		assertTrue(out == MiscUtils.mapToBundle(map, out));
		assertEquals("z2", out.getString("zone"));
		assertEquals("u", out.getString("adunit"));
		assertTrue(out == MiscUtils.mapToBundle(null, out));
	}
}
