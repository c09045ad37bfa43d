/* Stand-in for the sign-in SDK's story action. */
package com.facebook.share.model;

import java.util.Map;

public class Action {
	public final String type;
	// Values are ShareOpenGraphObjects or Booleans.
	public final Map<String, Object> properties;

	Action(String type, Map<String, Object> properties) {
		this.type = type;
		this.properties = properties;
	}
}
