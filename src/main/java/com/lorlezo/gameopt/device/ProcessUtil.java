/*
 * Helpers for processes and tasks: kill the background processes of given packages, launch an app
 * through its launcher activity, and report whether the foreground app is one GameDbManager lists
 * as installed. isTopAppAllowed keeps the last top package and its answer in static fields, so
 * repeated calls for the same package skip the database lookup.
 */
package com.lorlezo.gameopt.device;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.lorlezo.gameopt.whitelist.GameDbManager;

import java.util.Iterator;
import java.util.List;

public class ProcessUtil {

	private static String TAG = "SystemUtil";
	
	private static String lastTopPackage = "";
	private static boolean lastTopAllowed = false;
	
	/**
	 * A null or empty array does nothing; otherwise each package name is passed to
	 * ActivityManager.killBackgroundProcesses in turn.
	 */
	public static void killBackgroundProcesses(ActivityManager am, String[] packageNames) {
		if (packageNames==null || packageNames.length==0) {
			return;
		}
		
		for (String pkgName : packageNames) {
			am.killBackgroundProcesses(pkgName);
		}
	}
	
	/**
	 * Nothing happens when the package is not installed or has no launcher activity.
	 */
	public static void launchApp(Context context, String targetPackageName) {
		PackageInfo targetPackage = null;
		try {
			targetPackage = context.getPackageManager().getPackageInfo(targetPackageName, 0);
		} catch (PackageManager.NameNotFoundException e1) {

		}

		if (targetPackage != null) {
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setPackage(targetPackage.packageName);

			PackageManager pManager = context.getPackageManager();
			// Lists the activities of that package that answer MAIN with CATEGORY_LAUNCHER.
			Iterator<ResolveInfo> mAppList = pManager.queryIntentActivities(intent, 0).iterator();
			ResolveInfo info;

			// Only the first match is started, through an explicit component.
			if ((info = mAppList.hasNext() ? mAppList.next() : null) != null) {
				String name = info.activityInfo.name;
				Intent intent2 = new Intent(Intent.ACTION_MAIN);
				intent2.addCategory(Intent.CATEGORY_LAUNCHER);
				// NEW_TASK is added so the start works from a context that is not an Activity.
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | intent2.getFlags());
				intent2.setComponent(new ComponentName(targetPackageName, name));
				context.startActivity(intent2);
			}
		}
	}
	
	public static boolean isTopAppAllowed(Context context, ActivityManager am) {
		boolean allowed = false;
		// Only the top task is requested; with no tasks the answer is false.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);

		if (tasks.size() > 0) {
			if (tasks.get(0).topActivity == null) {
				allowed = false;
			} else {
				String currentTopPkg = tasks.get(0).topActivity.getPackageName();
				if (currentTopPkg != null) {
					// For the same package as the last call, the stored answer is reused; e.g. two
					// calls while the same game is on top query the database once.
					if (lastTopPackage.equals(currentTopPkg)) {
						allowed = lastTopAllowed;
					} else {
						Log.d(TAG, "TopApp is " + currentTopPkg);
						lastTopPackage = currentTopPkg;
						
						GameDbManager manager = GameDbManager.getInstance();
						// Allowed means GameDbManager reports this package as installed; other
						// packages give false.
						if (manager.isInstalled(currentTopPkg)) {
							allowed = true;
						}
						// Stored with the package it belongs to, so the next call for it reuses it.
						lastTopAllowed = allowed;
					}
				}
			}
		}
		
		return allowed;
	}
}
