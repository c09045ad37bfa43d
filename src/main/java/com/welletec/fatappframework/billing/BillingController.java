package com.welletec.fatappframework.billing;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

/**
 * Manages Google Play billing tasks like querying products and purchases.
 */
public interface BillingController
{
	/**
	 * Initialises the billing controller. This must be called before any other
	 * methods.
	 * 
	 * @param activity The activity that controls this instance. This activity's
	 * {@link Activity#onActivityResult(int, int, Intent)} method should call
	 * {@link #handleActivityResult(Activity, int, int, Intent)} as its first action.
	 * @param billingRequest An activity request ID which is passed to Google
	 * Play and returned through {@link Activity#onActivityResult}. This must be
	 * a unique value which is not used anywhere else in the calling activity.
	 */
	public void initialize(Activity activity, int billingRequest);

	/**
	 * Releases billing resources. The Google controller then stays idle until initialize is called
	 * again.
	 */
	public void dispose();
	
	/**
	 * Called when the hosting activity receives a result. This must be called
	 * before other {@link Activity#onActivityResult} handlers are run.
	 * 
	 * @param activity The activity that received the intent.
	 * @param requestCode The request activity code that was given to Android
	 * when the activity was created.
	 * @param resultCode The integer result supplied to
	 * {@link Activity#setResult}.
	 * @param intent The data intent supplied to {@link Activity#setResult}.
	 */
	public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);
	
	/**
	 * Forward the host activity's resume and pause here. The Google controller retries a failed
	 * setup on resume.
	 */
	public void onResume(Activity activity);
	public void onPause(Activity activity);
	
	/**
	 * Whether billing can be offered on this platform at all. isReady separately reports whether
	 * setup has finished.
	 */
	public boolean isSupported();
	
	/**
	 * Until this is true, checkPurchase and refreshInventory return false. queryPurchases instead
	 * defers its request.
	 */
	public boolean isReady();
	
	/**
	 * Requests a list of products that should be presented to the user.
	 * 
	 * @param skus The list of product identifiers that can be queried
	 * @param consumableCount How many of the SKUs are consumables; the rest are
	 * assumed to be non-consumables. You should put all consumables at the
	 * start of the skus list
	 */
	public boolean queryPurchases(List<String> skus, int consumableCount);
	
	/**
	 * Checks whether the given SKU is already owned and, if it isn't, starts
	 * the purchase flow for it. Returns false if billing isn't set up yet.
	 * 
	 * @param sku The SKU to purchase.
	 */
	public boolean checkPurchase(String sku);
	
	/**
	 * Causes the controller to check the inventory for purchased items and to
	 * consume outstanding consumable purchases. Results are indicated by
	 * callbacks on the {@link BillingListener} specified in the constructor,
	 * ending with {@link BillingListener#onInventoryChecked()}.
	 */
	public boolean refreshInventory();
}
