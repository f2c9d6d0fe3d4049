/*
 * Callback contract through which a rate-app prompt reports the user's choice.
 */
package com.zalravia.papayagui.dialog;

public interface OnRateAppListener
{
	void onRateAction(int rateAction);
	
}
