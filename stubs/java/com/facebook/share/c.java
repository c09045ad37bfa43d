/* Stand-in for the sign-in SDK's share result. */
package com.facebook.share;

public class c {
	private final String postId;

	c(String postId) {
		this.postId = postId;
	}

	public String a() {
		return postId;
	}
}
