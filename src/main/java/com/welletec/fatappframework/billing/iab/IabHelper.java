/*
 * One bound service is shared by every operation. startSetup must run first, and after dispose
 * every operation reports NOT_SET_UP. Posted tasks read the service when they run, not when they
 * are posted. Only one purchase can be in flight: launchPurchaseFlow stores its request code and
 * listener, and handleActivityResult uses them up once. Inventory purchases and flow results both
 * pass through verify before a Purchase is built.
 */
package com.welletec.fatappframework.billing.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.BillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Client of the app store's in-app billing service. Setup, inventory queries and consumption run
 * as tasks on the main looper, and each result reaches its listener there. The purchase flow
 * starts the store's purchase screen for a result, which the host passes to handleActivityResult.
 * Purchase data counts only when its signature (SHA1withRSA) verifies against the app's base64
 * public key. With no key, no purchase does.
 */
public class IabHelper
{
	// Response codes of the helper's own, beside the store's (0 is success).
	static final int OK = 0;
	static final int BILLING_UNAVAILABLE = 3;
	/**
	 * Used for a missing result Intent or response extra, and for purchase or details JSON that
	 * does not parse.
	 */
	static final int BAD_RESPONSE = -1002;
	static final int VERIFICATION_FAILED = -1003;
	static final int USER_CANCELLED = -1005;
	static final int UNKNOWN_RESULT = -1006;
	static final int MISSING_TOKEN = -1007;
	static final int NOT_SET_UP = -1008;

	public IabHelper(Activity activity, String key)
	{
		context = activity;
		this.key = key;
	}

	public void enableDebugLogging(boolean enable, String tag)
	{
		debug = enable;
		this.tag = tag;
	}

	public void startSetup(final SetupFinishedListener listener)
	{
		// Posted, so binding and the listener call both run on the main looper after this method
		// has returned, even when it is called from the main thread.
		handler.post(new Runnable() {
			public void run() {
				service = BillingService.bind(context);
				log("Setup finished, service " + service);
				listener.onSetupFinished(service != null ? new IabResult(OK, "Setup successful.")
						: new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable."));
			}
		});
	}

	/**
	 * Releases the service. Operations started afterwards fail, and a purchase in flight gets no
	 * result.
	 */
	public void dispose()
	{
		// Tasks already posted read the field when they run, so they too see null and report
		// NOT_SET_UP.
		service = null;
		purchaseListener = null;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener)
	{
		// Without details, the null SKU list is never passed to the service.
		queryInventoryAsync(false, null, listener);
	}

	/**
	 * The inventory holds every owned purchase whose signature verifies, and with withDetails, the
	 * store's details of those of skus that it sells.
	 */
	public void queryInventoryAsync(final boolean withDetails, final List<String> skus, final QueryInventoryFinishedListener listener)
	{
		handler.post(new Runnable() {
			public void run() {
				if (service == null) {
					listener.onQueryInventoryFinished(new IabResult(NOT_SET_UP, "Billing is not set up."), null);
					return;
				}
				Inventory inventory = new Inventory();
				try {
					// Each entry maps purchase JSON to its signature. Entries that fail verify are
					// dropped quietly rather than failing the query.
					for (Map.Entry<String, String> e : service.getPurchases().entrySet()) {
						if (verify(e.getKey(), e.getValue())) {
							Purchase purchase = new Purchase(e.getKey());
							// Purchases are keyed by SKU, so of two verified purchases with the
							// same SKU only the later one is kept.
							inventory.purchases.put(purchase.getSku(), purchase);
						}
					}
					if (withDetails) {
						for (String json : service.getSkuDetails(skus)) {
							SkuDetails details = new SkuDetails(json);
							inventory.details.put(details.getSku(), details);
						}
					}
				} catch (JSONException e) {
					// Any JSON that does not parse throws away everything gathered so far, and the
					// listener gets a null inventory.
					listener.onQueryInventoryFinished(new IabResult(BAD_RESPONSE, "Bad inventory data: " + e.getMessage()), null);
					return;
				}
				listener.onQueryInventoryFinished(new IabResult(OK, "Inventory query successful."), inventory);
			}
		});
	}

	/**
	 * Starts the store's purchase screen for a result with requestCode. The developer payload comes
	 * back on the Purchase.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener, String developerPayload)
	{
		// Checked synchronously, so the listener is called at once on the calling thread and
		// nothing is stored.
		if (service == null) {
			listener.onPurchaseFinished(new IabResult(NOT_SET_UP, "Billing is not set up."), null);
			return;
		}
		log("Starting purchase flow for " + sku + ", request " + requestCode);
		// Stored before the screen starts so that the result can be matched. A second launch
		// before that result overwrites both, and the first listener is never called.
		this.requestCode = requestCode;
		purchaseListener = listener;
		activity.startActivityForResult(service.getBuyIntent(activity, sku, developerPayload), requestCode);
	}

	/**
	 * Takes an activity result for the purchase in flight and reports it to its listener. Returns
	 * false, doing nothing, for any other request code or when no purchase is in flight.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// After dispose, or once a flow has finished, the listener is null, so late or repeated
		// results are refused.
		if (requestCode != this.requestCode || purchaseListener == null) return false;
		PurchaseFinishedListener listener = purchaseListener;
		// Cleared before the report, so the listener may start a new flow from inside its callback
		// without this call wiping the new one.
		purchaseListener = null;

		int response = data == null ? BAD_RESPONSE : data.getIntExtra(BillingService.RESPONSE_CODE, BAD_RESPONSE);
		String json = data == null ? null : data.getStringExtra(BillingService.PURCHASE_DATA);
		log("Purchase result " + resultCode + ", response " + response);
		IabResult result;
		Purchase purchase = null;
		// The checks run in order: cancelled, other activity result, store response, signature,
		// parse. The first one that fails decides the result. Example: RESULT_OK with null data
		// gives response -1002, so the result is -1002 and the purchase is null.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(USER_CANCELLED, "User cancelled.");
		} else if (resultCode != Activity.RESULT_OK) {
			result = new IabResult(UNKNOWN_RESULT, "Unknown purchase result " + resultCode + ".");
		} else if (response != OK) {
			result = new IabResult(response, "Purchase failed.");
		} else if (!verify(json, data.getStringExtra(BillingService.DATA_SIGNATURE))) {
			result = new IabResult(VERIFICATION_FAILED, "Purchase signature verification failed.");
		} else {
			try {
				purchase = new Purchase(json);
				result = new IabResult(OK, "Purchase successful.");
			} catch (JSONException e) {
				result = new IabResult(BAD_RESPONSE, "Bad purchase data: " + e.getMessage());
			}
		}
		listener.onPurchaseFinished(result, purchase);
		return true;
	}

	public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener)
	{
		handler.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, consume(purchase));
			}
		});
	}

	/**
	 * Consumes each purchase in turn; results.get(i) is the outcome for purchases.get(i).
	 */
	public void consumeAsync(final List<Purchase> purchases, final ConsumeMultiFinishedListener listener)
	{
		handler.post(new Runnable() {
			public void run() {
				// The purchases are consumed one after another inside one task, so the results
				// line up index for index with the purchases.
				List<IabResult> results = new ArrayList<IabResult>(purchases.size());
				for (Purchase purchase : purchases)
					results.add(consume(purchase));
				listener.onConsumeMultiFinished(purchases, results);
			}
		});
	}

	IabResult consume(Purchase purchase)
	{
		// Checked on every call, so after dispose each purchase in a list gets its own NOT_SET_UP
		// result.
		if (service == null) return new IabResult(NOT_SET_UP, "Billing is not set up.");
		// An empty token, which Purchase gives when purchaseToken is absent, fails before the
		// service is called.
		if (TextUtils.isEmpty(purchase.token)) return new IabResult(MISSING_TOKEN, "No purchase token for " + purchase.getSku() + ".");
		int response = service.consumePurchase(purchase.token);
		log("Consumed " + purchase.getSku() + ", response " + response);
		// The store's response code is passed through unchanged, so isSuccess treats any non-zero
		// code as a failure.
		return new IabResult(response, response == OK ? "Consumed " + purchase.getSku() + "." : "Could not consume " + purchase.getSku() + ".");
	}

	/**
	 * True only when the signature of data verifies against the key. A missing key, data or
	 * signature fails.
	 */
	boolean verify(String data, String signature)
	{
		// The key is decoded anew on every call, and a null or empty key fails every purchase.
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(data) || TextUtils.isEmpty(signature)) {
			log("Purchase not verified: missing key, data or signature.");
			return false;
		}
		try {
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(publicKey);
			// The signature covers the UTF-8 bytes of the JSON string exactly as received.
			verifier.update(data.getBytes(StandardCharsets.UTF_8));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			log("Purchase not verified: " + e);
			return false;
		}
	}

	void log(String message)
	{
		if (debug) Log.d(tag, message);
	}

	final Context context;
	final String key;
	/**
	 * Bound to the main looper, so every posted task and its listener call run on the main thread.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());
	BillingService service;
	boolean debug;
	String tag = "IabHelper";

	/**
	 * It is matched only while purchaseListener is non-null, so its default of 0 matches nothing
	 * before the first launch.
	 */
	int requestCode;
	PurchaseFinishedListener purchaseListener;
}
