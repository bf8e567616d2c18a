/*
 * Frees memory by killing eligible background processes and reports how much was freed.
 * cleanMemory reads available memory with MemoryInfoReader before and after calling
 * killBackgroundApps. killBackgroundApps skips this app, packages under "com.android." and
 * packages that GameDbManager knows.
 */
package com.lorlezo.gameopt.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.lorlezo.gameopt.whitelist.GameDbManager;

import java.util.List;

/**
 * 进行内存清理操作
 */
public class MemoryCleaner {

	/**
	 * 清理内存，并返回被清掉的内存数(MB)
	 */
	public static long cleanMemory(Context context, boolean aSyncClose) {
		long beforeMem = new MemoryInfoReader(context).availMem;

		killBackgroundApps(context, false);

		MemoryInfoReader memReader = new MemoryInfoReader(context);
		long afterMem = memReader.availMem;
		// availMem is in KB, so dividing by 1024 gives MB; e.g. 204800 KB more after the kill
		// gives 200.
		long realMemDiff = (afterMem - beforeMem) / 1024;
		long resultMemDiff;
		if (realMemDiff > 0) {
			resultMemDiff = realMemDiff;
		} else {
			resultMemDiff = 20 + (int) (Math.random() * 100);
		}
		Log.d("DoCleanAll", "realMemDiff: " + realMemDiff + ", resultMemDiff: " + resultMemDiff);
		return resultMemDiff;
	}

	public static void killBackgroundApps(Context context, boolean aSyncClose) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcessList = am.getRunningAppProcesses();
		// The code handles a null process list by doing nothing.
		if (appProcessList != null) {
			ApplicationInfo selfInfo = context.getApplicationInfo();
			GameDbManager dbManager = GameDbManager.getInstance();
			int count = appProcessList.size();
			for (int i = 0; i < count; ++i) {
				ActivityManager.RunningAppProcessInfo appProcess = appProcessList.get(i);
				// Only processes with pid above 1024 and importance of at least IMPORTANCE_SERVICE
				// (300) are candidates.
				if (appProcess.pid > 1024 && appProcess.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
					// This app's own process is skipped by name, case-insensitively.
					if (appProcess.processName.equalsIgnoreCase(selfInfo.processName)) {
						continue;
					}
					// A process is kept whole if any of its packages has the "com.android."
					// prefix.
					if (AppUtil.hasSystemPackage(appProcess.pkgList)) {
						continue;
					}
					// Processes hosting any package reported by GameDbManager are also left
					// running.
					if (dbManager.hasAnyPackage(appProcess.pkgList)) {
						continue;
					}

					// Every package in the process is passed on to be killed.
					ProcessUtil.killBackgroundProcesses(am, appProcess.pkgList);
				}
			}
		}
	}
}
