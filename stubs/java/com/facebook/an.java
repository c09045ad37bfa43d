/* Stand-in for the sign-in SDK's profile tracker. */
package com.facebook;

public abstract class an {
	// No profile is ever loaded here, so a tracker never has a change to report.
	public an() {
	}

	protected abstract void a(Profile oldProfile, Profile currentProfile);

	public void b() {
	}
}
