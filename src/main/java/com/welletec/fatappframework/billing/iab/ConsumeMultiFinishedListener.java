/*
 * Both lists have the same length. purchases is the list that was passed to consumeAsync.
 */
package com.welletec.fatappframework.billing.iab;

import java.util.List;

/**
 * Receives the outcomes of consuming several purchases, on the main looper. results.get(i) is the
 * outcome for purchases.get(i).
 */
public interface ConsumeMultiFinishedListener
{
	public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
}
