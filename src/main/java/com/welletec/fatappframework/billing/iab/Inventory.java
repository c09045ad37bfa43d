/*
 * IabHelper fills the package-private maps and callers only read them. Each map holds one entry
 * per SKU, so a later purchase of the same SKU replaces an earlier one.
 */
package com.welletec.fatappframework.billing.iab;

import java.util.HashMap;
import java.util.Map;

/**
 * The owned purchases and product details that one inventory query returned, keyed by SKU.
 */
public class Inventory
{
	/**
	 * Null when the store gave no details for the SKU.
	 */
	public SkuDetails getSkuDetails(String sku)
	{
		return details.get(sku);
	}

	public boolean hasPurchase(String sku)
	{
		return purchases.containsKey(sku);
	}

	/**
	 * Null when the SKU is not owned or its purchase failed verification.
	 */
	public Purchase getPurchase(String sku)
	{
		return purchases.get(sku);
	}

	final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
	final Map<String, Purchase> purchases = new HashMap<String, Purchase>();
}
