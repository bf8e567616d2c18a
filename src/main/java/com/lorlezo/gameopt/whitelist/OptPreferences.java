package com.lorlezo.gameopt.whitelist;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * The app's saved choices and flags. init must run before the other methods; only the first init
 * after a reset takes effect.
 */
public class OptPreferences {
	private static OptPreferences instance = new OptPreferences();

	private SharedPreferences prefs = null;
	private boolean loaded = false;
	private int currentVersion = 0;

	private OptPreferences() {
	}

	public static OptPreferences getInstance() {
		return instance;
	}

	public void init(Context context) {
		if (loaded) {
			return;
		}
		loaded = true;
		prefs = context.getSharedPreferences("opt_prefs", Context.MODE_PRIVATE);
		try {
			currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called as MainActivity goes: the next init loads afresh, while the open preferences stay
	 * usable for DemonService, which outlives the activity.
	 */
	public void reset() {
		loaded = false;
	}

	private void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	/**
	 * True when the saved version differs from the installed one, so also on the first run.
	 */
	public boolean isVersionChanged() {
		return prefs.getInt("version", -1) != currentVersion;
	}

	public void saveCurrentVersion() {
		prefs.edit().putInt("version", currentVersion).commit();
	}

	public boolean needsSysInfoReport() {
		return !prefs.getBoolean("sysInfoReported", false);
	}

	public void markSysInfoReported() {
		putBoolean("sysInfoReported", true);
	}

	/**
	 * True until a query succeeded, and again once the installed apps changed.
	 */
	public boolean isQueryNeeded() {
		return prefs.getBoolean("appChanged", true);
	}

	public void markQueried() {
		putBoolean("appChanged", false);
	}

	public void setAppChanged(boolean changed) {
		putBoolean("appChanged", changed);
	}

	public boolean isSoMute() {
		return prefs.getBoolean("soMute", false);
	}

	public void setSoMute(boolean mute) {
		putBoolean("soMute", mute);
	}

	public boolean isSoNet() {
		return prefs.getBoolean("soNet", false);
	}

	public void setSoNet(boolean net) {
		putBoolean("soNet", net);
	}

	/**
	 * {x, y} of the floating info window.
	 */
	public int[] getFloatPosition() {
		return new int[] { prefs.getInt("floatX", 0), prefs.getInt("floatY", 0) };
	}

	public void saveFloatPosition(int x, int y) {
		prefs.edit().putInt("floatX", x).putInt("floatY", y).commit();
	}
}
