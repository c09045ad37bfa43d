/* Stand-in for the sign-in SDK's story object. */
package com.facebook.share.model;

import java.util.Map;

public class ShareOpenGraphObject {
	// Values are Strings or Photos.
	public final Map<String, Object> properties;

	ShareOpenGraphObject(Map<String, Object> properties) {
		this.properties = properties;
	}
}
