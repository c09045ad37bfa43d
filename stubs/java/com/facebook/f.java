/* Stand-in for the sign-in SDK's access-token tracker. */
package com.facebook;

import java.util.ArrayList;

public abstract class f {
	private static final ArrayList<f> live = new ArrayList<f>();

	// Tracking starts at construction.
	public f() {
		live.add(this);
	}

	protected abstract void a(AccessToken oldAccessToken, AccessToken currentAccessToken);

	public void b() {
		live.remove(this);
	}

	static void changed(AccessToken oldAccessToken, AccessToken currentAccessToken) {
		for (f tracker : live.toArray(new f[0])) {
			tracker.a(oldAccessToken, currentAccessToken);
		}
	}
}
