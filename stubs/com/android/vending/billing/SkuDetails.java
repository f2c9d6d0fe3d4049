/*
 * Stand-in for Google Play in-app billing: the store details of a SKU, of which the app reads the
 * formatted price. See IabHelper.
 */
package com.android.vending.billing;

public class SkuDetails {
	private final String mPrice;

	SkuDetails(String price) {
		mPrice = price;
	}

	public String getPrice() {
		return mPrice;
	}
}
