/*
 * Receives the sync outcome; srvTime is 0 on failure.
 */
package com.lorlezo.gameopt.remote;

public interface SyncListener {
	public void onSyncResult(boolean success, long srvTime);
}
