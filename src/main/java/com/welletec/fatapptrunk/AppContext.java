/*
 * The fields are static and have no setters of their own. context, activity and handler stay null
 * until other code assigns them, while lifecycle exists from class load.
 */
package com.welletec.fatapptrunk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.welletec.fatapptrunk.lifecycle.LifecycleRegistry;

/**
 * Process-wide holder for the application Context, the current Activity, the main-thread Handler
 * and the registry of lifecycle listeners.
 */
public final class AppContext {

	public static Context context;
	public static Activity activity;
	public static Handler handler;
	public static final LifecycleRegistry lifecycle = new LifecycleRegistry();

	private AppContext() {
	}
}
