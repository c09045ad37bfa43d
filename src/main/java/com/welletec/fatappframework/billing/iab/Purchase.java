/*
 * Parses three fields from the JSON once, in the constructor, and the fields are final afterwards.
 */
package com.welletec.fatappframework.billing.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One owned purchase, read from the purchase data the store returned. IabHelper only makes one
 * after the data's signature has been checked.
 */
public class Purchase
{
	public Purchase(String json) throws JSONException
	{
		JSONObject o = new JSONObject(json);
		// Required: a missing productId throws JSONException, which IabHelper reports as
		// BAD_RESPONSE.
		sku = o.getString("productId");
		developerPayload = o.optString("developerPayload");
		// optString gives an empty string when purchaseToken is absent, and consume then reports
		// MISSING_TOKEN.
		token = o.optString("purchaseToken");
	}

	public String getSku()
	{
		return sku;
	}

	public String getDeveloperPayload()
	{
		return developerPayload;
	}

	final String sku;
	final String developerPayload;
	/**
	 * Identifies the purchase to the store when it is consumed.
	 */
	final String token;
}
