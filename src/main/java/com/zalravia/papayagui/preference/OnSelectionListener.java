/*
 * Callback that receives a preference key together with its selected value.
 */
package com.zalravia.papayagui.preference;

public interface OnSelectionListener
{
	void onSelection(String key, Object value);
}
