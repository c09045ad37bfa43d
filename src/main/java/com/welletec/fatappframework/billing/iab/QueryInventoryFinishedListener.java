/*
 * A successful result always carries an inventory, which may be empty. Failures report NOT_SET_UP
 * or BAD_RESPONSE.
 */
package com.welletec.fatappframework.billing.iab;

/**
 * Receives the outcome of an inventory query, on the main looper. The inventory is null when
 * the query failed.
 */
public interface QueryInventoryFinishedListener
{
	public void onQueryInventoryFinished(IabResult result, Inventory inventory);
}
