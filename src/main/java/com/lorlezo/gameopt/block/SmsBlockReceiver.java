package com.lorlezo.gameopt.block;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Drops incoming SMS broadcasts while SMS blocking is on.
 */
class SmsBlockReceiver extends BroadcastReceiver {
	final BlockManager manager;

	SmsBlockReceiver(BlockManager manager) {
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (manager.isSmsBlocking()) {
			abortBroadcast();
			manager.notifySmsBlocked();
		}
	}
}
