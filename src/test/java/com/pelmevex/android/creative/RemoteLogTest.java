/*
 * Checks that Logger and TrackingQueue post their lines as forms to the URL named by the
 * pelmevex.log.url system property, one POST per line, in call order.
 */
package com.pelmevex.android.creative;

import static org.junit.Assert.*;

import com.pelmevex.android.WithAdServer;
import com.pelmevex.android.tracking.TrackingQueue;

import adserver.AdServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteLogTest extends WithAdServer {

	@Test
	public void logLinesArePostedAsFormsToTheLogUrl() throws Exception {
		// The property is set before any Logger call and cleared in finally, so other tests do not
		// post to this server.
		System.setProperty("pelmevex.log.url", server.baseUrl() + "/log/submit");
		try {
			Logger.logRemote("Crash", "boom & more");
			Logger.logToAndroidSdk("hello");
			Logger.getInstance();
			TrackingQueue.getInstance().enqueue("queued line");
			// Waits for three posts, then checks them in arrival order.
			await(() -> sent("/log/submit").size() >= 3);
			List<AdServer.Recorded> posts = server.requests();
			assertEquals("[POST /log/submit, POST /log/submit, POST /log/submit]", posts.toString());
			// Key and value become one form pair, with each space as + and & as %26.
			assertEquals("Crash=boom+%26+more", posts.get(0).body);
			assertTrue(posts.get(0).headers.get("content-type").startsWith("application/x-www-form-urlencoded"));
			assertEquals("application/json; charset=UTF-8", posts.get(0).headers.get("accept"));
			assertEquals("AndroidSDK=hello", posts.get(1).body);
			assertEquals("AndroidSDK=queued+line", posts.get(2).body);
		} finally {
			System.clearProperty("pelmevex.log.url");
		}
	}
}
