/*
 * Stand-in for Google Play in-app billing: one purchase of a SKU. See IabHelper.
 */
package com.android.vending.billing;

public class Purchase {
	static final int PURCHASE_STATE_PURCHASED = 0;

	private final String mSku;
	private final int mPurchaseState;

	Purchase(String sku, int purchaseState) {
		mSku = sku;
		mPurchaseState = purchaseState;
	}

	public String getSku() {
		return mSku;
	}

	public int getPurchaseState() {
		return mPurchaseState;
	}
}
