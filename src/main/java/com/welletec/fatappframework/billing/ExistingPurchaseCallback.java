/*
 * Callback for runCheck results: whether the inventory query succeeded and whether the checked SKU
 * was owned.
 */
package com.welletec.fatappframework.billing;

abstract class ExistingPurchaseCallback
{
	final GoogleBillingController	owner;
	ExistingPurchaseCallback(GoogleBillingController controller)
	{
		owner = controller;
	}
	
	abstract void onOwnershipChecked(boolean querySucceeded, boolean owned);
}
