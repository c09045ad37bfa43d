/*
 * Stands in for the app store's in-app billing service, which IabHelper binds to on a device. It
 * sells from a small catalogue held here. Nothing is owned, and its purchase screen answers as if
 * the user cancelled, unless a test calls setOwned or allowPurchases; setAvailable lets a test
 * take the service away. It holds no signing key, so the purchases it reports carry an empty
 * signature and pass no signature check.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingService
{
	public static final int OK = 0;
	public static final int USER_CANCELED = 1;
	public static final int ITEM_UNAVAILABLE = 4;
	public static final int ITEM_ALREADY_OWNED = 7;
	public static final int ITEM_NOT_OWNED = 8;

	/** Extras of a purchase screen's result. */
	public static final String RESPONSE_CODE = "response";
	public static final String PURCHASE_DATA = "purchase";
	public static final String DATA_SIGNATURE = "signature";

	/** SKU, title, description and price of each product on sale. */
	static final String[][] CATALOGUE = {
		{ "coins_small", "Coins (Flick Soccer)", "A pouch of 500 coins.", "£0.79" },
		{ "coins_large", "Coin Chest (Flick Soccer)", "A chest of 5000 coins.", "£3.99" },
		{ "remove_ads", "Remove Ads (Flick Soccer)", "Play without adverts.", "£1.49" },
	};

	static final BillingService service = new BillingService();
	static boolean available = true;
	static boolean purchasesAllowed;

	/** Owned SKUs, each with its purchase token and developer payload. */
	final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
	int orders;

	/** Returns the service, or null when the store is not available. */
	public static BillingService bind(Context context)
	{
		return available ? service : null;
	}

	/** Test hook: makes the store available or not to later binds. */
	public static void setAvailable(boolean available)
	{
		BillingService.available = available;
	}

	/** Test hook: marks a SKU owned (with an empty payload) or not owned. */
	public static void setOwned(String sku, boolean owned)
	{
		if (owned)
			service.owned.put(sku, new String[] { "token-" + ++service.orders, "" });
		else
			service.owned.remove(sku);
	}

	/** Test hook: lets the purchase screen sell instead of answering "user cancelled". */
	public static void allowPurchases(boolean allowed)
	{
		purchasesAllowed = allowed;
	}

	/** The details, as JSON, of each requested SKU that is in the catalogue. */
	public List<String> getSkuDetails(List<String> skus)
	{
		List<String> details = new ArrayList<String>();
		for (String[] p : CATALOGUE)
		{
			if (skus.contains(p[0]))
				details.add(json("productId", p[0], "title", p[1], "description", p[2], "price", p[3]));
		}
		return details;
	}

	/** The purchase data, as JSON, of each owned SKU, mapped to its signature. */
	public Map<String, String> getPurchases()
	{
		Map<String, String> purchases = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String[]> e : owned.entrySet())
			purchases.put(purchaseData(e.getKey()), "");
		return purchases;
	}

	public int consumePurchase(String token)
	{
		for (Map.Entry<String, String[]> e : owned.entrySet())
		{
			if (e.getValue()[0].equals(token))
			{
				owned.remove(e.getKey());
				return OK;
			}
		}
		return ITEM_NOT_OWNED;
	}

	/** An intent for the store's purchase screen, to be started for a result. */
	public Intent getBuyIntent(Context context, String sku, String developerPayload)
	{
		return new Intent(context, PurchaseActivity.class).putExtra("sku", sku).putExtra("payload", developerPayload);
	}

	int buy(String sku, String payload, Intent result)
	{
		if (!purchasesAllowed)
			return USER_CANCELED;
		if (getSkuDetails(Collections.singletonList(sku)).isEmpty())
			return ITEM_UNAVAILABLE;
		if (owned.containsKey(sku))
			return ITEM_ALREADY_OWNED;
		owned.put(sku, new String[] { "token-" + ++orders, payload });
		result.putExtra(PURCHASE_DATA, purchaseData(sku)).putExtra(DATA_SIGNATURE, "");
		return OK;
	}

	String purchaseData(String sku)
	{
		String[] p = owned.get(sku);
		return json("productId", sku, "purchaseToken", p[0], "developerPayload", p[1]);
	}

	static String json(String... pairs)
	{
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2)
			map.put(pairs[i], pairs[i + 1]);
		return new JSONObject(map).toString();
	}

	/**
	 * The store's purchase screen. It answers at once: RESULT_CANCELED for a cancelled purchase,
	 * otherwise RESULT_OK with the response code and, on success, the purchase data.
	 */
	public static class PurchaseActivity extends Activity
	{
		@Override
		protected void onCreate(Bundle state)
		{
			super.onCreate(state);
			Intent result = new Intent();
			int response = service.buy(getIntent().getStringExtra("sku"), getIntent().getStringExtra("payload"), result);
			setResult(response == USER_CANCELED ? RESULT_CANCELED : RESULT_OK, result.putExtra(RESPONSE_CODE, response));
			finish();
		}
	}
}
