/*
 * Contract for a preference that has an int lock state and reports selections to a listener.
 */
package com.zalravia.papayagui.preference;

public interface ILockablePreference
{
	public void setOnSelectionListener(OnSelectionListener listener);

	public int getLockState();

	public void setLockState(int state);
}
