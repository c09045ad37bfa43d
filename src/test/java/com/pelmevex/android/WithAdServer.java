/*
 * Gives subclasses one AdServer per test class, started from the files under stubs/adserver/data
 * before the first test and stopped after the last. It also offers helpers that wait while running
 * the main looper and that filter the requests the server recorded.
 */
package com.pelmevex.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import adserver.AdServer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Base of the ad SDK tests that talk to the ad-server stand-in: one server for each test class. */
public abstract class WithAdServer {
	/**
	 * The field is static, so recorded requests persist between the tests of a class unless a test
	 * calls clearRequests.
	 */
	protected static AdServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		server = AdServer.start(new File("stubs/adserver/data"));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Waits up to 10 s for done, running the main looper's tasks meanwhile. */
	protected static void await(BooleanSupplier done) throws InterruptedException {
		// 500 rounds of 20 ms sleep give the 10 s limit.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** The recorded requests whose path (with query) starts with prefix, in arrival order. */
	protected static List<AdServer.Recorded> sent(String prefix) {
		List<AdServer.Recorded> found = new ArrayList<AdServer.Recorded>();
		for (AdServer.Recorded r : server.requests()) {
			if (r.path.startsWith(prefix)) found.add(r);
		}
		return found;
	}
}
