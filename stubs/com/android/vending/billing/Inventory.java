/*
 * Stand-in for Google Play in-app billing: the purchases and SKU details a query found. See
 * IabHelper.
 */
package com.android.vending.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();
	private final Map<String, SkuDetails> mSkuDetails = new HashMap<String, SkuDetails>();

	void addPurchase(Purchase p) {
		mPurchases.put(p.getSku(), p);
	}

	public boolean hasPurchase(String sku) {
		return mPurchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}

	public boolean hasDetails(String sku) {
		return mSkuDetails.containsKey(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return mSkuDetails.get(sku);
	}
}
