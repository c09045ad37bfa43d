/* Stand-in for the sign-in SDK's story object builder. */
package com.facebook.share.model;

import java.util.HashMap;

public class i {
	private final HashMap<String, Object> properties = new HashMap<String, Object>();

	public i() {
	}

	public i a(String key, String value) {
		properties.put(key, value);
		return this;
	}

	public i a(String key, Photo value) {
		properties.put(key, value);
		return this;
	}

	public ShareOpenGraphObject a() {
		return new ShareOpenGraphObject(new HashMap<String, Object>(properties));
	}
}
