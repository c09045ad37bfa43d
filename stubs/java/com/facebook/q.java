/* Stand-in for the sign-in SDK's Graph request error. */
package com.facebook;

public class q {
	private final int code;
	private final String type;
	private final String message;

	q(int code, String type, String message) {
		this.code = code;
		this.type = type;
		this.message = message;
	}

	public String a() {
		return "OTHER";
	}

	public int c() {
		return code;
	}

	// No error here has a subcode.
	public int d() {
		return -1;
	}

	public String e() {
		return type;
	}

	public String f() {
		return message;
	}
}
