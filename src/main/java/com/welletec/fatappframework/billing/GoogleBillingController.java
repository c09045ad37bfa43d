/*
 * Implements the billing controller on top of an IabHelper. initialize stores the activity and
 * request code and starts asynchronous setup, which onResume retries until it succeeds. A product
 * query made before setup finishes is parked and later replayed, or answered with an empty product
 * list if setup fails. Queries split SKUs into consumable and non-consumable sets that later
 * inventory checks and purchases reuse: owned non-consumables are reported through
 * onPurchaseUpdated, while owned consumables are consumed and reported one by one before the final
 * callback runs. checkPurchase launches a purchase only after an inventory check, and accepts the
 * result only if its developer payload matches the one made for that launch.
 */
package com.welletec.fatappframework.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.welletec.fatappframework.FatAppDebug;
import com.welletec.fatappframework.FatAppProcess;
import com.welletec.fatappframework.billing.iab.ConsumeFinishedListener;
import com.welletec.fatappframework.billing.iab.ConsumeMultiFinishedListener;
import com.welletec.fatappframework.billing.iab.IabHelper;
import com.welletec.fatappframework.billing.iab.IabResult;
import com.welletec.fatappframework.billing.iab.Inventory;
import com.welletec.fatappframework.billing.iab.Purchase;
import com.welletec.fatappframework.billing.iab.PurchaseFinishedListener;
import com.welletec.fatappframework.billing.iab.QueryInventoryFinishedListener;
import com.welletec.fatappframework.billing.iab.SetupFinishedListener;
import com.welletec.fatappframework.billing.iab.SkuDetails;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GoogleBillingController implements BillingController
{
	/**
	 * Only stores the listener and prefix; no billing work starts until initialize supplies an
	 * activity.
	 */
	public GoogleBillingController(BillingListener listener, String prefix)
	{
		this.listener = listener;
		payloadPrefix = prefix;

	}
	
	/**
	 * Setting started lets onResume retry setup later if this first attempt fails.
	 */
	@Override
	public void initialize(Activity activity, int requestCode)
	{
		this.activity = activity;
		this.requestCode = requestCode;
		started = true;
		setUp();
	}

	/**
	 * A helper whose setup is still in flight is not disposed here; its own callback sees that it
	 * no longer matches helper and disposes it if setup succeeded.
	 */
	@Override
	public void dispose()
	{
		if (setupDone)
		{
			helper.dispose();
		}

		pendingSkus = null; // Ensures that we don't further process the result if it arrives late.
		pendingCount = 0;
		setupDone = false;
		activity = null;
		helper = null;
		started = false;
	}


	
	/**
	 * Builds a fresh helper on each attempt and makes it current, so a late callback from an older
	 * attempt can tell that it is stale.
	 */
	private void setUp()
	{
		String key = FatAppProcess.getInstance().getString(45654);

		final IabHelper setupHelper = new IabHelper(activity, key);
		
		helper = setupHelper;
		
		if (FatAppDebug.enabled) {
	        // Enable verbose logging for development, disable for production.
			setupHelper.enableDebugLogging(true, "IABGoogle3-Helper");
		}

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        helper.startSetup(new SetupFinishedListener() {
            public void onSetupFinished(IabResult result) {
            	if (FatAppDebug.enabled) {
	            	if (result.isSuccess())
	            	{
	            		Log.d(TAG, "IAB setup succeeded.");
	            	}
	            	else
	            	{
	            		Log.d(TAG, "IAB setup failed: " + result);
	            	}
            	}
            	
            	// The identity check separates the current attempt from one abandoned by dispose
            	// or by a newer setUp.
            	if (setupHelper == helper)
            	{
                	setupDone = result.isSuccess();
                	
                	if (setupDone) {
                		if (pendingSkus != null) {
                			// setupDone is already true here, so the parked query runs at once
                			// instead of being parked again.
                			queryPurchases(pendingSkus, pendingCount);
                		}
                	} else {
                		if (pendingSkus != null) {
                			// A parked query still gets an answer, an empty product array, when
                			// setup fails.
                			listener.onProductsLoaded(new ProductData[0]);
                		}
                		helper = null;
                	}
                	
                	pendingSkus = null;
                	pendingCount = 0;
            	}
            	else
            	{
            		// We were in the middle of an async call for the last setup attempt. 
            		if (result.isSuccess()) {
            			setupHelper.dispose();
            		}
            	}
            	
            	// Lets onResume start another attempt once this one has reported.
            	setupStarted = false;
            }
        });
        
        setupStarted = true;
	}
	
	@Override
	public void onResume(Activity activity)
	{
		// Retries only after initialize, when no attempt is running and none has succeeded.
		if (started && !setupStarted && !setupDone) {
			setUp();
		}
	}

	@Override
	public void onPause(Activity activity)
	{
	}

	@Override
	public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent intent)
	{
		// Results for another activity, or arriving before setup succeeds, are ignored, since
		// helper may be unset then.
		if (this.activity != activity || !setupDone) return;
		
		helper.handleActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public boolean isReady()
	{
		return setupDone;
	}

	@Override
	public boolean isSupported()
	{
		return true;
	}
	
	@Override
	public boolean queryPurchases(List<String> skus, int consumableCount)
	{
		// Only one request is parked; a second call before setup finishes replaces the first.
		// Returning true means the request was accepted.
		if (!setupDone)
		{
			// We aren't set up yet, but we'd like to process later.
			pendingSkus = skus;
			pendingCount = consumableCount;
			return true;
		}
		
		// With skus [a, b, c] and consumableCount 1, a goes into consumableSkus and b, c into
		// nonConsumableSkus. consumableCount must not exceed the list size.
		for (int i = 0; i < consumableCount; i++)
			consumableSkus.add(skus.get(i));
		
		for (int i = consumableCount; i < skus.size(); i++)
			nonConsumableSkus.add(skus.get(i));
		
		// Now fetch the inventory
		helper.queryInventoryAsync(true, skus, new QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				if (FatAppDebug.enabled && !result.isSuccess()) Log.d(TAG, "IAB queryInventoryAsync failed: " + result);
				
				// On failure both lists stay empty, so consumePurchases runs the callback at once
				// and the listener gets an empty product array.
				final List<ProductData> products = new ArrayList<ProductData>(skus.size());
				final List<Purchase> purchases = new ArrayList<Purchase>(8);
				
				if (result.isSuccess()) {
	            	for (String sku : skus)
	            	{
	            		ProductData product = new ProductData();
	            		SkuDetails details = inventory.getSkuDetails(sku);
	            		// SKUs without store details are left out of the product list and are not
	            		// checked for ownership.
	            		if (details != null) {
	            			product.mId = details.getSku();
	            			product.mTitle = stripTitle(details.getTitle());
	            			product.mDescription = details.getDescription();
	            			product.mPrice = details.getPrice();
	            			products.add(product);
	            			
		            		if (nonConsumableSkus.contains(sku)) {
		            			if (inventory.hasPurchase(sku)) {
		            				listener.onPurchaseUpdated(sku, false); // Tell everyone that they already own this
		            			}
		            		}
		            		
		            		// If we've already purchased any of the consumable SKUs, consume them so that they can be repurchased.
		            		if (consumableSkus.contains(sku)) {
		            			if (inventory.hasPurchase(sku)) {
		            				purchases.add(inventory.getPurchase(sku));
		            			}
		            		}
	            		}
	            	}
	            }

				// Products are reported only after every owned consumable has been consumed and
				// reported as updated or failed.
				consumePurchases(purchases, new Runnable() {
					public void run() {
						listener.onProductsLoaded(products.toArray(new ProductData[0]));
					}
				});
				
			}
		});
		
		return true;
	}

	// If a title contains the application's label at the end in brackets, e.g. "foo (My Application)",
	// strip off the bracketed part. If a title contains the label at the start in brackets, leave it,
	// as it probably isn't the label.
	protected String stripTitle(String title)
	{
		// For "Gem Pack (My App)" the last "(" is at index 9 and the character before it is a
		// space, so the cut is at 8, giving "Gem Pack". bracketStart > 0 leaves a title that
		// starts with "(" unchanged.
		if (title.endsWith(")"))
		{
			int bracketStart = title.lastIndexOf("(");
			if (bracketStart > 0)
			{
				if (title.charAt(bracketStart - 1) == ' ')
				{
					bracketStart--;
				}
				
				return title.substring(0, bracketStart);
			}
		}
		
		return title;
	}
	
	@Override
	public boolean checkPurchase(String sku)
	{
		// Unlike queryPurchases, nothing is parked; the caller must retry after setup.
		if (!setupDone)
		{
			return false;
		}

		if (FatAppDebug.enabled) Log.d(TAG, "Starting check for unobserved purchase");
		// Only consumables can come back as owned, because runCheck sets foundSku only in its
		// consumable loop. A found consumable has already been consumed and reported, so no new
		// flow starts; for a non-consumable SKU the flow always launches.
		runCheck(new ExistingPurchaseCallback(this) {
			@Override
			void onOwnershipChecked(boolean querySucceeded, boolean owned) {
				if (querySucceeded) {
					if (owned) {
						if (FatAppDebug.enabled) Log.d(TAG, "Detected existing purchase - not starting purchase flow");
					} else {
						launchPurchase(sku);
					}
				} else {
					// A failed inventory query reports the SKU as failed without launching a
					// purchase.
					listener.onPurchaseFailed(sku);
				}
			}
		}, sku);
		
		return true;
	}

	@Override
	public boolean refreshInventory()
	{
		if (!setupDone) {
			return false;
		}
		
		// We also check outstanding purchases again.
		runCheck(new ExistingPurchaseCallback(this) {
			@Override
			void onOwnershipChecked(boolean querySucceeded, boolean owned) {
				listener.onInventoryChecked();
			}}, null);
		
		return true;
		
	}
	
	/**
	 * Filled by queryPurchases and kept across dispose, so later checks and purchases classify
	 * SKUs from earlier queries.
	 */
	Set<String> consumableSkus = new HashSet<String>(16);
	Set<String> nonConsumableSkus = new HashSet<String>(16);

	/**
	 * With a non-null SKU, only that consumable is consumed and non-consumables are not reported.
	 * helper is used directly, so callers check setupDone first.
	 */
	public void runCheck(final ExistingPurchaseCallback callback, final String sku) {
		helper.queryInventoryAsync(new QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, final Inventory inventory) {
				
				final boolean querySucceeded = result.isSuccess();
				if (FatAppDebug.enabled && !querySucceeded) Log.d(TAG, "IAB queryInventoryAsync failed: " + result);
				
				boolean foundSku = false; // Set when the requested SKU is owned
				List<Purchase> purchases = new ArrayList<Purchase>(8);
				
				if (querySucceeded) {
					if (sku == null) {
						for (String s : nonConsumableSkus) {
							if (inventory.hasPurchase(s)) {
								listener.onPurchaseUpdated(s, false);
							}
						}
					}
					
					for (String s : consumableSkus) {
						if (inventory.hasPurchase(s)) {
							if (sku == null) {
								purchases.add(inventory.getPurchase(s));
							} else if (s.equals(sku)) {
								purchases.add(inventory.getPurchase(s));
								foundSku = true;
							}
						} 
					}
				}
				
				// Copied into a final local so the Runnable can capture it.
				final boolean owned = foundSku;
				consumePurchases(purchases, new Runnable() {
					public void run() { callback.onOwnershipChecked(querySucceeded, owned); }
				});
			}});
	}

	final void launchPurchase(final String sku)
	{
		// Appending uptime millis makes each launch's payload distinct; prefix "p" at uptime 12345
		// gives "p12345".
		final String payload = payloadPrefix + SystemClock.uptimeMillis();
				
		if (FatAppDebug.enabled)
		{
			Log.d(TAG, "IAB launch purchase flow:");
			Log.d(TAG, "  Activity: " + activity);
			Log.d(TAG, "  Item: " + sku);
			Log.d(TAG, "  RequestCode: " + requestCode);
		}
		
		helper.launchPurchaseFlow(activity, sku, requestCode, new PurchaseFinishedListener() {
			public void onPurchaseFinished(IabResult result, Purchase info)
			{
				if (result.isSuccess())
				{
					// A mismatched payload is treated as a failure rather than as ownership.
					if (info.getDeveloperPayload().equals(payload))
					{
						// Consumables are consumed at once so they can be bought again; the
						// listener hears of the purchase only when consumption finishes.
						if (consumableSkus.contains(sku)) {
							consume(info);
						} else {
							listener.onPurchaseUpdated(sku, true);
						}
					}
					else
					{
						if (FatAppDebug.enabled)
						{
							Log.d(TAG, "Purchase developerPayload does not match:");
							Log.d(TAG, " " + info.getDeveloperPayload() + " vs. " + payload);
						}
						listener.onPurchaseFailed(sku);
					}
				}
				else
				{
					if (FatAppDebug.enabled && !result.isSuccess()) Log.d(TAG, "Error purchasing: " + result);
										
					switch(result.getResponse()) {
						// Response codes reported as a user cancellation.
						case -1005:
						case 1:
							listener.onPurchaseCancelled(sku);
							break;
							
						default:
							listener.onPurchaseFailed(sku);
							break;
					}
				}
			}
		}, payload);
	}
	
	/**
	 * The SKU is reported from the purchase passed back to the listener, on success and failure
	 * alike.
	 */
	private void consume(Purchase purchase) {
		helper.consumeAsync(purchase, new ConsumeFinishedListener() {
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				if (result.isSuccess()) {
					listener.onPurchaseUpdated(purchase.getSku(), true);
        		} else {
        			listener.onPurchaseFailed(purchase.getSku());
        		}
			}
		});
	}
	
	/**
	 * The runnable runs synchronously for an empty list, otherwise after every consumption result
	 * has been reported; results are matched to purchases by index.
	 */
	private void consumePurchases(List<Purchase> purchases, final Runnable runnable) {
		if (purchases.isEmpty()) {
			runnable.run();
		} else {
			helper.consumeAsync(purchases, new ConsumeMultiFinishedListener() {
				@Override
				public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
					for (int i = 0; i < purchases.size(); i++) {
						if (results.get(i).isSuccess()) {
							listener.onPurchaseUpdated(purchases.get(i).getSku(), true);
		        		} else {
		        			listener.onPurchaseFailed(purchases.get(i).getSku());
		        		}
					}
					
					runnable.run();
				}
			});
		}
	}
	

	/**
	 * Prefix for the developer payload generated per purchase launch.
	 */
	final String payloadPrefix;
	
	/**
	 * Set by initialize and cleared by dispose; purchase flows are launched from it.
	 */
	Activity activity;
	int requestCode;
	final BillingListener listener;

	/**
	 * Query parked until setup finishes; cleared after replay, on failed setup and on dispose, so
	 * a late setup result does not replay it.
	 */
	List<String> pendingSkus;
	int pendingCount;
	
	/**
	 * Set by initialize and cleared by dispose; allows onResume to retry setup.
	 */
	boolean started;
	/**
	 * True only after the current helper's setup succeeds; gates every call that uses helper.
	 */
	boolean setupDone;
	/**
	 * True while a setup attempt is waiting for its callback.
	 */
	boolean setupStarted;
	
	/**
	 * Current helper; null after dispose or failed setup.
	 */
	IabHelper helper;
	
	public static final String TAG = "IABGoogle3";
}
