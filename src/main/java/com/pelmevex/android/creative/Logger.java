/*
 * Lazy singleton that starts a TrackingQueue and sends log text two ways. log passes messages to
 * that queue while the enabled flag is set. logRemote either writes to the Android log in debug
 * mode or posts the text as one form field over HTTP. The constructor sets both flags to false, so
 * log drops its input and logRemote takes the HTTP path.
 */
package com.pelmevex.android.creative;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.pelmevex.android.tracking.TrackingQueue;

public class Logger {
	static TrackingQueue backend;
	private static boolean enabled, debugMode;
	private static Logger instance = null;

	/**
	 * The first call builds the instance, which also fetches and starts the shared TrackingQueue;
	 * later calls return the same object.
	 */
	public static Logger getInstance() {
		if (instance == null) {
			instance = new Logger();
		}
		return instance;
	}

	private Logger() {
		enabled = false;
		debugMode = false;
		backend = TrackingQueue.getInstance();
		backend.start();
	}

	/**
	 * backend is assigned only in the constructor, so getInstance must run before this can enqueue
	 * anything.
	 */
	public static void log(String msg) {
		if (enabled) {
			backend.enqueue(msg);
		}
	}

	public static void logToAndroidSdk(String msg) {
		logRemote("AndroidSDK", msg);
	}

	/**
	 * Runs on the calling thread and blocks on the POST: up to 20 s to connect and 10 s per read.
	 * The response is ignored, and any encoding, protocol, I/O or URI error is printed and
	 * swallowed.
	 */
	public static void logRemote(String type, String msg) {
		if (debugMode) {
			Log.d("SMBlog", type + ":" + msg);
		} else {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpPost post = new HttpPost();
			post.setHeader("Accept", "application/json; charset=UTF-8");
			post.setHeader("Accept-Language", "en-US,en;q=0.8");
			try {
				post.setURI(new URI(System.getProperty("pelmevex.log.url", "http://telemetry.example/submit")));
				new StringEntity(msg);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				// Form-encoded as type=msg, e.g. type AndroidSDK and msg boot give
				// AndroidSDK=boot.
				nameValuePairs.add(new BasicNameValuePair(type, msg));
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				httpclient.execute(post);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
	}
};
