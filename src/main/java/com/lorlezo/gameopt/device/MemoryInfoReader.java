/*
 * Takes a snapshot of device memory in KB once, at construction: availMem comes from
 * ActivityManager and totalMem from the MemTotal line of /proc/meminfo. The public fields are
 * never refreshed, so a new instance is needed for new values; both default to 0.
 */
package com.lorlezo.gameopt.device;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 读取手机内存信息
 */
public class MemoryInfoReader {

	public long totalMem = 0;
	public long availMem = 0;

	public MemoryInfoReader(Context context) {
		readMemInfo(context);
	}

	/**
	 * After whitespace is collapsed, "MemTotal: 3866000 kB" splits into three parts and yields
	 * 3866000; a line with fewer than three parts gives 0.
	 */
	private int parseTotalMem(String aString) {
		String[] tmp = aString.split(" ");
		return tmp.length > 2 ? Integer.parseInt(tmp[1]) : 0;
	}

	/**
	 * readMemInfo 读取可用内存和总内存(KB)
	 */
	private void readMemInfo(Context aContext) {
		ActivityManager am = (ActivityManager) aContext.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		availMem = mi.availMem / 1024;

		try {
			FileReader fileReader = new FileReader("/proc/meminfo");
			BufferedReader reader = new BufferedReader(fileReader, 8192);
			while (true) {
				String str = reader.readLine();
				if (str == null) {
					break;
				}
				// Collapsing runs of whitespace makes split(" ") return exactly the label, the
				// number and the unit.
				str = str.replaceAll("\\s+", " ");
				if (str.startsWith("MemTotal:")) {
					totalMem = parseTotalMem(str);
					continue;
				}
			}
			// An IOException leaves totalMem at 0, while availMem has already been set.
			reader.close();
			fileReader.close();
		} catch (IOException e) {
			// do nothing
		}
	}
}
