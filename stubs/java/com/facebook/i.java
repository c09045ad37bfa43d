/* Stand-in for the sign-in SDK's callback-manager factory. */
package com.facebook;

public class i {
	public static h a() {
		return new h();
	}
}
