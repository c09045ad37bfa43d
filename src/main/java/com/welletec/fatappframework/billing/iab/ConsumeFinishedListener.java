/*
 * Called once per single-purchase consumeAsync call, with that purchase and its result.
 */
package com.welletec.fatappframework.billing.iab;

/**
 * Receives the outcome of consuming one purchase, on the main looper.
 */
public interface ConsumeFinishedListener
{
	public void onConsumeFinished(Purchase purchase, IabResult result);
}
