/* Stand-in for the sign-in SDK's initialiser. */
package com.facebook;

import android.content.Context;

public class t {
	// The stand-in keeps nothing on disk and reaches no server, so there is nothing to set up.
	public static void a(Context context) {
	}
}
