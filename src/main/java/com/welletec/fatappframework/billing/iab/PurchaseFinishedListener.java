/*
 * Called directly from launchPurchaseFlow or handleActivityResult, on whichever thread calls them.
 * It is not posted.
 */
package com.welletec.fatappframework.billing.iab;

/**
 * Receives the outcome of a purchase flow. The purchase is null unless the result is a success.
 */
public interface PurchaseFinishedListener
{
	public void onPurchaseFinished(IabResult result, Purchase purchase);
}
