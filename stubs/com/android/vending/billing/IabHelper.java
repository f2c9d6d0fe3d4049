/*
 * Stand-in for Google Play in-app billing (the IabHelper of Google's billing sample), which cannot
 * be had here. It answers unpaid: setup succeeds, the inventory holds no purchase and no price, and
 * a purchase flow ends not bought. Like the real service it answers later, on the main thread, and
 * never after dispose(); an unavailable setup answers at once. Only test code may change its
 * answers, through the two package-visible fields below.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final String ITEM_TYPE_INAPP = "inapp";

	// Test seam, set by test code only: the answer to startSetup, and the SKUs the account has paid for.
	static int sSetupResponse = BILLING_RESPONSE_RESULT_OK;
	static final Set<String> sPaidSkus = new HashSet<String>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	// Every answer is posted here, so dispose() can drop the ones not delivered yet.
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	// An unavailable service answers at once, as the real one does; a working one answers later.
	public void startSetup(final OnIabSetupFinishedListener listener) {
		final IabResult result = new IabResult(sSetupResponse);
		if (!result.isSuccess()) {
			listener.onIabSetupFinished(result);
			return;
		}
		mHandler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(result);
			}
		});
	}

	public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
		queryInventoryAsync(querySkuDetails, null, listener);
	}

	// No price can be had here, so the inventory never holds SKU details.
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		final Inventory inv = new Inventory();
		for (String sku : sPaidSkus) {
			inv.addPurchase(new Purchase(sku, Purchase.PURCHASE_STATE_PURCHASED));
		}
		mHandler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), inv);
			}
		});
	}

	// Starts no purchase screen: the flow ends at once, bought only for a SKU a test set as paid.
	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		final IabResult result;
		final Purchase purchase;
		if (sPaidSkus.contains(sku)) {
			result = new IabResult(BILLING_RESPONSE_RESULT_OK);
			purchase = new Purchase(sku, Purchase.PURCHASE_STATE_PURCHASED);
		} else {
			result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED);
			purchase = null;
		}
		mHandler.post(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(result, purchase);
			}
		});
	}

	// No activity is started for a result, so no result belongs to this helper.
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		mHandler.removeCallbacksAndMessages(null);
	}
}
