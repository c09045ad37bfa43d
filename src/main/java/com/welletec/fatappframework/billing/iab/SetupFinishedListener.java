/*
 * Success means the service was bound. Otherwise the response is BILLING_UNAVAILABLE.
 */
package com.welletec.fatappframework.billing.iab;

/**
 * Receives the outcome of IabHelper.startSetup, on the main looper.
 */
public interface SetupFinishedListener
{
	public void onSetupFinished(IabResult result);
}
