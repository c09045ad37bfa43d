/*
 * Wraps one Context in a package-private final field, so other classes of the framework package
 * can reach it.
 */
package com.welletec.fatappframework;

import android.content.Context;

/**
 * Gives the engine the app's Context for its resources and assets; the engine is handed this
 * object at bind time.
 */
public class ResourceAccess {

	final Context context;

	public ResourceAccess(Context context) {
		this.context = context;
	}
}
