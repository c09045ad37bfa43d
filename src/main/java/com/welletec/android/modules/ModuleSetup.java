/*
 * Records the API key in a static field and logs one info line.
 */
package com.welletec.android.modules;

import android.util.Log;

/**
 * Sets up the app's add-on modules with the API key. No module is bundled with this app, so the
 * key is only kept and the flag (which FatApp passes as false) has nothing to switch.
 */
public class ModuleSetup {

	static String apiKey;

	public static void initialise(String apiKey, boolean flag) {
		ModuleSetup.apiKey = apiKey;
		Log.i("ModuleSetup", "Modules set up");
	}
}
