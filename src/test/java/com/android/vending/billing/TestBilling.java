package com.android.vending.billing;

/**
 * Test code's switch of the billing stand-in (stubs/): makes setup fail or a SKU answer as paid.
 */
public final class TestBilling {

	public static void failSetup() {
		IabHelper.sSetupResponse = IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
	}

	public static void pay(String sku) {
		IabHelper.sPaidSkus.add(sku);
	}

	public static void reset() {
		IabHelper.sSetupResponse = IabHelper.BILLING_RESPONSE_RESULT_OK;
		IabHelper.sPaidSkus.clear();
	}
}
