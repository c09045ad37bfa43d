package com.welletec.fatappframework.billing;

/**
 * Receives callbacks from the BillingController class when products become
 * available and purchases complete.
 */
public interface BillingListener {
	/**
	 * A SKU was purchased or was found to be owned already.
	 * 
	 * @param purchasedSku The sku that was purchased.
	 */
	public void onPurchaseUpdated(String purchasedSku, boolean networkQuery);
	
	/**
	 * A purchase or consumption completed with an error.
	 * 
	 * @param purchasedSku The sku that was requested for purchase.
	 */
	public void onPurchaseFailed(String purchasedSku);
	
	/**
	 * A purchase didn't complete because the user cancelled.
	 * 
	 * @param purchasedSku The sku that was requested for purchase.
	 */
	public void onPurchaseCancelled(String purchasedSku);
	
	/**
	 * Called when {@link BillingController#queryPurchases} completes.
	 * @param products A list of products available to the user. This list can
	 * be empty if there was an error.
	 */
	public void onProductsLoaded(ProductData[] products);
	
	/**
	 * Called when {@link BillingController#refreshInventory()} completed.
	 */
	public void onInventoryChecked();
}
