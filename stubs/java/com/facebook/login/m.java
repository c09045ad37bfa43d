/* Stand-in for the sign-in SDK's login result. */
package com.facebook.login;

import java.util.Set;

public class m {
	private final Set<String> granted;

	m(Set<String> granted) {
		this.granted = granted;
	}

	public Set<String> a() {
		return granted;
	}
}
