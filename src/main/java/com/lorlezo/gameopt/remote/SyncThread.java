/*
 * Calls fetchServerTime up to five times on its own thread and sends the listener the first value
 * above 100, or false with 0.
 */
package com.lorlezo.gameopt.remote;

class SyncThread extends Thread {
	final ServerSync owner;
	public SyncListener listener = null;
	
	SyncThread(ServerSync owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		int syncRetries = 5;
		
		for (int i = 0; i < syncRetries; ++i) {
			long srvTime = ServerSync.fetchServerTime();
			if (srvTime > 100) {
				listener.onSyncResult(true, srvTime);
				return;
			}
		}
		
		listener.onSyncResult(false, 0);
	}
}
