/*
 * Built only inside the billing package, from one JSON entry per SKU, and the fields are final
 * after construction.
 */
package com.welletec.fatappframework.billing.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product's store listing, read from the product details the store returned. The price is
 * display text.
 */
public class SkuDetails
{
	SkuDetails(String json) throws JSONException
	{
		JSONObject o = new JSONObject(json);
		// Required, and used as the Inventory key. The other fields fall back to empty strings
		// when absent.
		sku = o.getString("productId");
		title = o.optString("title");
		description = o.optString("description");
		price = o.optString("price");
	}

	public String getSku()
	{
		return sku;
	}

	public String getTitle()
	{
		return title;
	}

	public String getDescription()
	{
		return description;
	}

	public String getPrice()
	{
		return price;
	}

	final String sku;
	final String title;
	final String description;
	final String price;
}
