/*
 * Tests AsyncHttpClient against a local HttpServer bound to a free port. Each handler call records
 * the request as one line in seen and answers 201 with the body hello; a request to /slow first
 * blocks on the release latch. A request's callbacks land in a Result, and await polls its done
 * flag while idling the main looper. Assertions read the newest line through last(), so each check
 * must follow the await of its own request.
 */
package com.norsarix.http.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpClientTest {

	private HttpServer server;
	private String base;
	/** One line per request: method, URI, headers the tests look at, and the body. */
	private final List<String> seen = new ArrayList<String>();
	/**
	 * Holds /slow requests until counted down; stopServer counts it down too, so no handler thread
	 * stays blocked.
	 */
	private final CountDownLatch release = new CountDownLatch(1);

	/**
	 * done is set on success and on failure alike, so await stops on either outcome.
	 */
	static class Result extends ResponseHandler {
		int status;
		String body;
		Throwable error;
		boolean done;

		@Override
		public void onSuccess(int s, String b) { status = s; body = b; done = true; }

		@Override
		public void onFailure(Throwable t) { error = t; done = true; }
	}

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			if (ex.getRequestURI().getPath().equals("/slow")) {
				try { release.await(); } catch (InterruptedException e) { }
			}
			ByteArrayOutputStream in = new ByteArrayOutputStream();
			InputStream is = ex.getRequestBody();
			is.transferTo(in);
			// Handler threads add to seen while the test thread reads it in last(), so both sides
			// lock it.
			synchronized (seen) {
				seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " ct=" + ex.getRequestHeaders().getFirst("Content-Type")
						+ " ua=" + ex.getRequestHeaders().getFirst("User-Agent") + " cookie=" + ex.getRequestHeaders().getFirst("Cookie")
						+ " body=" + in);
			}
			byte[] out = "hello".getBytes();
			ex.sendResponseHeaders(201, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		release.countDown();
		server.stop(0);
	}

	private static void await(Result r) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about 5 s, idling the main looper each round so any callbacks
		// queued there can run.
		for (int i = 0; i < 500 && !r.done; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("no answer", r.done);
	}

	private String last() {
		synchronized (seen) {
			// Throws if no request has been recorded yet.
			return seen.get(seen.size() - 1);
		}
	}

	private static RequestParams params(String... kv) {
		RequestParams p = new RequestParams();
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		return p;
	}

	@Test
	public void getAndPostReachTheServerAndReportBack() throws Exception {
		AsyncHttpClient client = new AsyncHttpClient();
		Context ctx = RuntimeEnvironment.getApplication();

		Result r = new Result();
		client.get(base + "/a", r);
		await(r);
		assertEquals(201, r.status);
		assertEquals("hello", r.body);
		assertTrue(last().startsWith("GET /a "));

		r = new Result();
		// The params are appended with & because the URL already has a query, and the space is
		// form-encoded: q=a b becomes q=a+b.
		client.get(ctx, base + "/b?x=1", params("q", "a b"), r);
		await(r);
		assertTrue(last().startsWith("GET /b?x=1&q=a+b "));

		r = new Result();
		client.post(ctx, base + "/c", params("k", "v", "k2", "v&2"), r);
		await(r);
		assertTrue(last(), last().startsWith("POST /c ct=application/x-www-form-urlencoded"));
		// The & inside a value is escaped as %26, so it cannot split the pair.
		assertTrue(last().endsWith("body=k=v&k2=v%262"));

		r = new Result();
		client.post(ctx, base + "/d", new StringEntity("{}"), "application/json", r);
		await(r);
		assertTrue(last(), last().startsWith("POST /d ct=application/json ") && last().endsWith("body={}"));

		// Opening and then closing a socket on port 0 yields a port with nothing listening, so the
		// GET must fail.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		r = new Result();
		client.get("http://127.0.0.1:" + port + "/", r);
		await(r);
		assertNotNull(r.error);
	}

	@Test
	public void cancelTimeoutUserAgentAndCookiesApplyToLaterRequests() throws Exception {
		AsyncHttpClient client = new AsyncHttpClient();
		Context ctx = RuntimeEnvironment.getApplication();

		Result cancelled = new Result();
		client.get(ctx, base + "/slow", null, cancelled);
		// The pause lets the /slow request reach the server before it is cancelled.
		Thread.sleep(200);
		client.cancelRequests(ctx, true);
		release.countDown();
		// Releasing the latch after cancelling lets a response come back; the test expects the
		// cancelled handler never to be called.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(cancelled.done);

		client.setUserAgent("flick/1");
		BasicCookieStore store = new BasicCookieStore();
		BasicClientCookie cookie = new BasicClientCookie("sid", "42");
		cookie.setDomain("127.0.0.1");
		cookie.setPath("/");
		store.addCookie(cookie);
		client.setCookieStore(store);
		Result r = new Result();
		client.get(base + "/e", r);
		await(r);
		assertTrue(last(), last().contains("ua=flick/1 cookie=sid=42 "));

		HttpServer silent = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// This server reads nothing and does not answer within the 300 ms timeout set below.
		silent.createContext("/", ex -> { try { Thread.sleep(3000); } catch (InterruptedException e) { } });
		silent.start();
		try {
			client.setTimeout(300);
			r = new Result();
			client.get("http://127.0.0.1:" + silent.getAddress().getPort() + "/", r);
			await(r);
			assertTrue(String.valueOf(r.error), r.error instanceof java.net.SocketTimeoutException);
		} finally {
			silent.stop(0);
		}
	}

	@Test
	public void appendParamsAndQueryEncoding() {
		// The null and "&" cases are taken by the GET requests above.
		assertEquals("http://h/p?a=1", AsyncHttpClient.appendParams("http://h/p", params("a", "1")));
		// The repeated key k keeps only its later value, encoded as UTF-8: é becomes %C3%A9, /
		// becomes %2F and = becomes %3D.
		assertEquals("k=%C3%A9%2F%3D&k2=v", params("k", "x", "k", "\u00e9/=", "k2", "v").getQueryString());
	}
}
