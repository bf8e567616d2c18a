/*
 * Helpers that query package data and start system activities: look up an app label, classify
 * packages as system ones, open messaging or the dialer, and run chmod on a path. Each method is
 * static and independent, and callers supply the PackageManager or Context it needs.
 */
package com.lorlezo.gameopt.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class AppUtil {
	
	/**
	 * Returns null when the package is not installed, because the lookup failure is swallowed and
	 * label keeps its initial value.
	 */
	public static String getAppLabel(PackageManager pm, String packageName) {
		String label = null;
		try {
			ApplicationInfo app = pm.getApplicationInfo(packageName, 0);
			if (app!=null) {
				label = (String)pm.getApplicationLabel(app);
			}
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		return label;
	}
	
	/** 打开信息 */
	public static void openMessaging(Context context) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		// NEW_TASK lets the activity start from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setType("vnd.android-dir/mms-sms");
		context.startActivity(intent);
	}

	public static void chmodPath(String mod, String filePath) {
		try {
			// pass arguments separately so spaces in them cannot add further arguments
			String[] comm = { "chmod", mod, filePath };
			Runtime.getRuntime().exec(comm);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A package counts as system if its flags carry FLAG_SYSTEM or, failing that, if its name
	 * starts with "com.android."; e.g. flags 0 with "com.android.phone" still gives true.
	 */
	public static boolean isSystemPackage(String packName, int flags) {
		boolean system = ((flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM);
		if (!system) {
			system = packName.startsWith("com.android.");
		}
		return system;
	}
	
	/**
	 * Only the name prefix is checked, with no flags; returns true at the first match and false
	 * for an empty array.
	 */
	public static boolean hasSystemPackage(String[] packageNames) {
		boolean found = false;
		for (String name : packageNames) {
			if (name.startsWith("com.android.")) {
				found = true;
				break;
			}
		}
		return found;
	}

	public static void dialPhone(Context context) {
		// An empty "tel:" opens the dialer with no number filled in.
		Uri uri = Uri.parse("tel:");
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
