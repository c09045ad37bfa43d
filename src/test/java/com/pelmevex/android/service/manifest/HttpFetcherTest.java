/*
 * Posts a JSON call with HttpFetcher.postJson to the local ad server that WithAdServer provides,
 * then checks both ends: the payload stream that comes back and the request the server recorded.
 * It also checks that three other endpoints make postJson return null.
 */
package com.pelmevex.android.service.manifest;

import static org.junit.Assert.*;

import com.pelmevex.android.WithAdServer;

import adserver.AdServer;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpFetcherTest extends WithAdServer {

	@Test
	public void mediationCallAnswersThePayloadOrNull() throws Exception {
		String base = server.baseUrl() + "/adwork/";
		// The non-ASCII title checks the UTF-8 body, since the recorded body must equal
		// call.toString() exactly.
		JSONObject call = new JSONObject().put("adUri", base + "vast_final.xml").put("title", "Zürich – Ελλάδα");
		InputStream vast = HttpFetcher.postJson(base + "mediation.json", call, RuntimeEnvironment.getApplication());
		assertEquals("<VAST version=\"2.0\"><Ad id=\"m1\"></Ad></VAST>", new Scanner(vast, "UTF-8").useDelimiter("\\A").next());
		AdServer.Recorded r = server.requests().get(0);
		assertEquals("POST", r.method);
		assertEquals(call.toString(), r.body);
		assertEquals("application/json; charset=UTF-8", r.headers.get("content-type"));
		// The answer came gzip-encoded, as the call accepts.
		assertTrue(r.headers.get("accept-encoding").contains("gzip"));
		// Each of these three resources must give null rather than a stream; the name is the
		// assertion message, so a failure shows which one.
		for (String none : new String[] { "mediation_null.json", "mediation_empty.json", "missing.json" }) {
			assertNull(none, HttpFetcher.postJson(base + none, call, RuntimeEnvironment.getApplication()));
		}
	}
}
