/*
 * Callback reporting which SysSwitchView changed and its new state.
 */
package com.lorlezo.gameopt.floatWnd;

public interface SwitchChangeListener {
	public void onSwitchChanged(SysSwitchView view, boolean open);
}
