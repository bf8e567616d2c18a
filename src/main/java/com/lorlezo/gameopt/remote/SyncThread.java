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
		int sync_retry = 5;
		
		for (int i = 0; i < sync_retry; ++i) {
			long tora = ServerSync.fetchServerTime();
			if (tora > 100) {
				listener.onSyncResult(true, tora);
				return;
			}
		}
		
		listener.onSyncResult(false, 0);
	}
}
