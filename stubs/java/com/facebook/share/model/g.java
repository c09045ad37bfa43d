/* Stand-in for the sign-in SDK's story action builder. */
package com.facebook.share.model;

import java.util.HashMap;

public class g {
	private String type;
	private final HashMap<String, Object> properties = new HashMap<String, Object>();

	public g() {
	}

	public g a(String actionType) {
		type = actionType;
		return this;
	}

	public g a(String key, ShareOpenGraphObject value) {
		properties.put(key, value);
		return this;
	}

	public g a(String key, boolean value) {
		properties.put(key, value);
		return this;
	}

	public Action a() {
		return new Action(type, new HashMap<String, Object>(properties));
	}
}
