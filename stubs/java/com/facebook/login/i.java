/* Stand-in for the sign-in SDK's login manager: every request completes at once, granting what it asks. */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.h;
import com.facebook.l;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class i {
	private static final i instance = new i();
	private static int tokensIssued;

	private l<m> callback;

	public static i a() {
		return instance;
	}

	public void a(h callbackManager, l<m> loginCallback) {
		callback = loginCallback;
	}

	public void a(Activity activity, Collection<String> permissions) {
		grant(permissions);
	}

	public void b(Activity activity, Collection<String> permissions) {
		grant(permissions);
	}

	public void b() {
		AccessToken.setCurrent(null);
	}

	// The new token keeps what the current one holds and adds what was asked for.
	private void grant(Collection<String> permissions) {
		Set<String> granted = new LinkedHashSet<String>();
		AccessToken current = AccessToken.a();
		if (current != null) {
			granted.addAll(current.d());
		}
		granted.addAll(permissions);
		AccessToken.setCurrent(new AccessToken("token" + (++tokensIssued), granted));
		if (callback != null) {
			callback.a(new m(granted));
		}
	}
}
