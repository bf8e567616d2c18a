package com.lorlezo.gameopt.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes package installs and removals on to DemonService: a new app may be a game to query, and a
 * removed game leaves the list. The removal half of an update is ignored.
 */
public class PackageChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			DemonCommands.sendQueryGame(context);
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
				&& !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
			DemonCommands.sendDeleteGame(context, intent.getData().getSchemeSpecificPart());
		}
	}
}
