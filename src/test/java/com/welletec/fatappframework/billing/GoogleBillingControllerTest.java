/*
 * Exercises GoogleBillingController against BillingService, whose static switches decide
 * availability, ownership and whether sales go through. Each test gets a new controller whose
 * listener writes every callback into events as a short string, so outcomes are compared as
 * ordered lists. Setup and inventory work run on the main looper and need idle(). fake() swaps in
 * a synchronous IabHelper to reach payload and consume handling directly. BillingService switches
 * are global, so tests reset them in finally blocks.
 */
package com.welletec.fatappframework.billing;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingService;
import com.welletec.fatappframework.billing.iab.ConsumeMultiFinishedListener;
import com.welletec.fatappframework.billing.iab.IabHelper;
import com.welletec.fatappframework.billing.iab.IabResult;
import com.welletec.fatappframework.billing.iab.Inventory;
import com.welletec.fatappframework.billing.iab.Purchase;
import com.welletec.fatappframework.billing.iab.PurchaseFinishedListener;
import com.welletec.fatappframework.billing.iab.QueryInventoryFinishedListener;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingControllerTest
{
	/**
	 * JUnit builds a new instance for each test, so events starts empty in every test.
	 */
	final List<String> events = new ArrayList<String>();
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final GoogleBillingController c = (GoogleBillingController) BillingControllerFactory.create(new BillingListener() {
		public void onPurchaseUpdated(String sku, boolean networkQuery) { events.add("updated " + sku + " " + networkQuery); }
		public void onPurchaseFailed(String sku) { events.add("failed " + sku); }
		public void onPurchaseCancelled(String sku) { events.add("cancelled " + sku); }
		public void onInventoryChecked() { events.add("checked"); }
		public void onProductsLoaded(ProductData[] products) {
			String s = "products";
			for (ProductData p : products) s += " " + p.mId + "/" + p.mTitle + "/" + p.mDescription + "/" + p.mPrice;
			events.add(s);
		}
	}, "p");

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void setupReplaysAnEarlierQueryAndLoadsTheCatalogue()
	{
		// A query made before initialize is accepted and kept; only the two known products reach
		// onProductsLoaded, and the unknown id is dropped.
		assertTrue(c.queryPurchases(asList("coins_small", "remove_ads", "unknown"), 1));
		c.initialize(activity, 7);
		// Setup is asynchronous, so the controller is not ready until the main looper runs.
		assertFalse(c.isReady());
		idle();
		assertTrue(c.isReady());
		assertEquals(asList("products coins_small/Coins/A pouch of 500 coins./£0.79"
				+ " remove_ads/Remove Ads/Play without adverts./£1.49"), events);
	}

	/** Plays the store's purchase screen for the buy intent and hands its result on under requestCode. */
	void answer(int requestCode, Intent buy)
	{
		// The store activity works out its result from the buy intent during setup, and that
		// result is passed on as if it had been returned to the game activity.
		ShadowActivity store = shadowOf(Robolectric.buildActivity(BillingService.PurchaseActivity.class, buy).setup().get());
		c.handleActivityResult(activity, requestCode, store.getResultCode(), store.getResultIntent());
	}

	@Test
	public void purchaseIsCancelledByTheStoreAndTakesOnlyItsOwnRequestCode()
	{
		// Before initialize a purchase is refused; once setup is done it is accepted, and the buy
		// screen launches after the looper runs.
		assertFalse(c.checkPurchase("coins_large"));
		c.initialize(activity, 7);
		idle();
		assertTrue(c.checkPurchase("coins_large"));
		idle();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// A purchase starts with the request code given to initialize, and a result under any
		// other code is ignored.
		assertEquals(7, started.requestCode);
		answer(8, started.intent);
		assertEquals(0, events.size());
		answer(7, started.intent);
		assertEquals(asList("cancelled coins_large"), events);

		// A sale the store lets through still fails: without a key no signature verifies.
		BillingService.allowPurchases(true);
		try {
			c.checkPurchase("coins_large");
			idle();
			answer(7, shadowOf(activity).getNextStartedActivityForResult().intent);
		} finally {
			BillingService.allowPurchases(false);
			BillingService.setOwned("coins_large", false);
		}
		assertEquals(asList("cancelled coins_large", "failed coins_large"), events);
	}

	@Test
	public void refreshFindsNothingUnsignedAndDisposeIdlesUntilInitialize()
	{
		BillingService.setOwned("coins_small", true);
		BillingService.setOwned("remove_ads", true);
		try {
			c.initialize(activity, 7);
			c.queryPurchases(asList("coins_small", "remove_ads"), 1);
			idle();
			events.clear();
			// Owned items are found, but none verify without a key, so the refresh only reports
			// that the inventory was checked.
			assertTrue(c.refreshInventory());
			idle();
			assertEquals(asList("checked"), events);

			// After dispose, resuming does not set the controller up again, and refresh and
			// purchase both answer false.
			c.dispose();
			c.onResume(activity);
			idle();
			assertFalse(c.isReady());
			assertFalse(c.refreshInventory());
			assertFalse(c.checkPurchase("remove_ads"));

			// A failed setup is retried on resume.
			BillingService.setAvailable(false);
			c.initialize(activity, 7);
			idle();
			assertFalse(c.isReady());
			BillingService.setAvailable(true);
			c.onResume(activity);
			idle();
			assertTrue(c.isReady());
		} finally {
			BillingService.setAvailable(true);
			BillingService.setOwned("coins_small", false);
			BillingService.setOwned("remove_ads", false);
		}
	}

	/**
	 * Builds a purchase from minimal JSON with only a product id and a developer payload;
	 * JSONException is checked, so it is rethrown as an AssertionError.
	 */
	static Purchase purchase(String sku, String payload)
	{
		try {
			return new Purchase("{\"productId\":\"" + sku + "\",\"developerPayload\":\"" + payload + "\"}");
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** A set-up helper owning every SKU; it sells with payload (null: the one asked for) and consumes with the given results. */
	void fake(final String payload, final IabResult... consumed)
	{
		// Marking setup done and replacing the helper skips asynchronous setup, and every call on
		// the replacement answers at once, so tests using it need no idle().
		c.setupDone = true;
		c.helper = new IabHelper(activity, null) {
			public void queryInventoryAsync(QueryInventoryFinishedListener l) {
				// Every SKU is reported as owned, with an empty payload.
				l.onQueryInventoryFinished(new IabResult(0, "ok"), new Inventory() {
					public boolean hasPurchase(String sku) { return true; }
					public Purchase getPurchase(String sku) { return purchase(sku, ""); }
				});
			}
			public void launchPurchaseFlow(Activity a, String sku, int code, PurchaseFinishedListener l, String given) {
				l.onPurchaseFinished(new IabResult(0, "ok"), purchase(sku, payload == null ? given : payload));
			}
			public void consumeAsync(List<Purchase> purchases, ConsumeMultiFinishedListener l) {
				// Results go back in the order given and are paired with purchases by position.
				l.onConsumeMultiFinished(purchases, asList(consumed));
			}
		};
	}

	@Test
	public void purchaseWithAnotherPayloadFails()
	{
		// The first sale returns a payload other than the one the controller sent, so it fails;
		// the second returns the sent payload and is reported with networkQuery true.
		fake("other");
		c.checkPurchase("remove_ads");
		fake(null);
		c.checkPurchase("remove_ads");
		assertEquals(asList("failed remove_ads", "updated remove_ads true"), events);
	}

	@Test
	public void consumeResultsMatchPurchasesByIndex()
	{
		c.consumableSkus.addAll(asList("a", "b"));
		// The first consume result has a non-zero code and the second has 0, so a fails, b is
		// updated, and the check then finishes.
		fake(null, new IabResult(8, "not owned"), new IabResult(0, "ok"));
		c.refreshInventory();
		assertEquals(asList("failed a", "updated b true", "checked"), events);
	}

	@Test
	public void stripTitleDropsOnlyATrailingBracket()
	{
		// Only a bracket group at the very end is removed, together with the space before it; a
		// title that is only a bracket, or whose bracket is not at the end, is kept as it is.
		assertEquals("Gold", c.stripTitle("Gold(My App)"));
		assertEquals("A (b)", c.stripTitle("A (b) (c)"));
		assertEquals("(My App)", c.stripTitle("(My App)"));
		assertEquals("(Gold) Pack", c.stripTitle("(Gold) Pack"));
	}
}
