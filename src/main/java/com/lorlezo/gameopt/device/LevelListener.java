/*
 * Callback interface for a new level and for a state change, each passed as an int.
 */
package com.lorlezo.gameopt.device;

public interface LevelListener {
	public void onLevelChanged(int level);
	public void onStateChanged(int state);
}
