/* Stand-in for the sign-in SDK's access token. */
package com.facebook;

import java.util.Collections;
import java.util.Set;

public class AccessToken {
	private static AccessToken current;

	private final String token;
	private final Set<String> permissions;

	public AccessToken(String token, Set<String> permissions) {
		this.token = token;
		this.permissions = Collections.unmodifiableSet(permissions);
	}

	public static AccessToken a() {
		return current;
	}

	// Replaces the current token (null signs out) and tells every live tracker.
	public static void setCurrent(AccessToken token) {
		AccessToken old = current;
		current = token;
		f.changed(old, token);
	}

	public String b() {
		return token;
	}

	public Set<String> d() {
		return permissions;
	}

	// Every permission asked for is granted, so none is ever declined.
	public Set<String> e() {
		return Collections.emptySet();
	}
}
