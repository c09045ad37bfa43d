/* Stand-in for the sign-in SDK's callback manager. */
package com.facebook;

import android.content.Intent;

public class h {
	// Sign-in and dialogs here complete at once without starting an activity, so no activity result
	// belongs to this manager.
	public boolean a(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
