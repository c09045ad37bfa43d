/*
 * Creates the Google Play billing controller for a listener and payload prefix.
 */
package com.welletec.fatappframework.billing;

public final class BillingControllerFactory
{
	public static BillingController create(BillingListener listener, String payloadPrefix)
	{
		return new GoogleBillingController(listener, payloadPrefix);
	}
}
