/* Stand-in for the sign-in SDK's initialiser. */
package com.facebook;

import android.content.Context;

public class t {
	static Context applicationContext;

	// The stand-in keeps nothing on disk, so initialising only records the application context.
	public static void a(Context context) {
		applicationContext = context.getApplicationContext();
	}
}
