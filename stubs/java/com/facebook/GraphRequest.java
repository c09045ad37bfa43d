/* Stand-in for the sign-in SDK's Graph request: answers from an in-memory graph that a caller fills. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.TreeSet;

import org.json.JSONObject;

public class GraphRequest {
	public interface b {
		void onCompleted(GraphResponse response);
	}

	// Entries by path plus the request's parameters as a query in name order, e.g.
	// "me/friends?fields=id,name"; an object to delete is found by its id alone.
	private static final HashMap<String, JSONObject> graph = new HashMap<String, JSONObject>();

	public static void putGraphPath(String path, JSONObject response) {
		graph.put(path, response);
	}

	private final String path;
	private final boolean deletion;
	private final b callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(String path, boolean deletion, b callback) {
		this.path = path;
		this.deletion = deletion;
		this.callback = callback;
	}

	public static GraphRequest b(AccessToken accessToken, String graphPath, b callback) {
		return new GraphRequest(graphPath, false, callback);
	}

	public static GraphRequest a(AccessToken accessToken, String objectId, b callback) {
		return new GraphRequest(objectId, true, callback);
	}

	public void a(Bundle params) {
		parameters = params;
	}

	// Answers later on the main looper.
	public void j() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(answer());
			}
		});
	}

	private GraphResponse answer() {
		StringBuilder key = new StringBuilder(path);
		for (String name : new TreeSet<String>(parameters.keySet())) {
			key.append(key.length() == path.length() ? '?' : '&').append(name).append('=').append(parameters.get(name));
		}
		JSONObject found = deletion ? graph.remove(key.toString()) : graph.get(key.toString());
		if (found == null) {
			return new GraphResponse(null, new q(100, "GraphMethodException", "Unknown path: " + key));
		}
		return new GraphResponse(deletion ? null : found, null);
	}
}
