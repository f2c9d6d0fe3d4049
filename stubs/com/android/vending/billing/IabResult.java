/*
 * Stand-in for Google Play in-app billing: the outcome of a billing call, as a response code
 * (0 is success). See IabHelper.
 */
package com.android.vending.billing;

public class IabResult {
	private final int mResponse;

	IabResult(int response) {
		mResponse = response;
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}
}
