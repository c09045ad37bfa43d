/* Stand-in for the sign-in SDK's Graph response. */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
	private final JSONObject body;
	private final q error;

	GraphResponse(JSONObject body, q error) {
		this.body = body;
		this.error = error;
	}

	public JSONObject b() {
		return body;
	}

	public q e() {
		return error;
	}
}
