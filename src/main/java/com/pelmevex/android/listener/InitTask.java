/*
 * Stores the context on the owning handler, then starts SDK initialization on the main thread.
 * p_context must be set first, because onDeviceInitialized later uses it to start the engine.
 */
package com.pelmevex.android.listener;

import android.content.Context;

import com.pelmevex.android.PelmeVex;

class InitTask implements Runnable {
	final AdEventHandler owner;
	private final Context context;
	private final String baseURL;
	private final String appID;
	private final boolean loggy;

	InitTask(AdEventHandler owner, Context context, String baseURL,
			String appID, boolean loggy) {
		this.owner = owner;
		this.context = context;
		this.baseURL = baseURL;
		this.appID = appID;
		this.loggy = loggy;
	}
	@Override
	public void run() {
		owner.p_context = context;
		PelmeVex.initialize(context,
				baseURL, appID, loggy);
	}
}
