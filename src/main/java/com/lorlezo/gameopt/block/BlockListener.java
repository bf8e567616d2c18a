package com.lorlezo.gameopt.block;

/**
 * Told by BlockManager each time an SMS or a call has been blocked.
 */
public interface BlockListener {
	public void onSmsBlocked(int blockedNo);

	public void onCallBlocked(String phoneNumber);
}
