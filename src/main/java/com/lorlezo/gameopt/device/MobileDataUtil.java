/*
 * Toggles and queries mobile data by reflection on the service object held in the
 * ConnectivityManager's "mService" field. The single shared instance needs init first, which looks
 * up getMobileDataEnabled and setMobileDataEnabled. Each public method does nothing, or returns
 * false, when that lookup failed.
 */
package com.lorlezo.gameopt.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MobileDataUtil {

	private static MobileDataUtil instance = null;

	private Method getEnabledMethod = null;
	private Method setEnabledMethod = null;
	private Object service = null;

	private MobileDataUtil() {
	}

	/**
	 * The instance is created lazily on the first call, with no synchronization.
	 */
	public static MobileDataUtil getInstance() {
		if (instance == null) {
			instance = new MobileDataUtil();
		}
		return instance;
	}

	public void init(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		try {
			// Uses the manager's runtime class, because getDeclaredField only searches the exact
			// class it is given.
			Class<?> classCM = Class.forName(connectivityManager.getClass().getName());
			Field fieldService = classCM.getDeclaredField("mService");
			fieldService.setAccessible(true);
			service = fieldService.get(connectivityManager);

			// The methods are looked up on the service's concrete class, found at run time.
			Class<?> mServiceClass = Class.forName(service.getClass().getName());
			getEnabledMethod = mServiceClass.getDeclaredMethod("getMobileDataEnabled");
			getEnabledMethod.setAccessible(true);

			setEnabledMethod = mServiceClass.getDeclaredMethod("setMobileDataEnabled", boolean.class);
			setEnabledMethod.setAccessible(true);
		} catch (Exception e) {
			// Any failure leaves the remaining fields null, which the other methods check.
			Log.e("MobileData", "Init, Exception: " + e.toString());
		}
	}

	/**
	 * Without a successful init this call does nothing; errors from the call are logged, not
	 * thrown.
	 */
	public void enableMobileData(boolean enable) {
		if (setEnabledMethod != null) {
			try {
				setEnabledMethod.invoke(service, enable);
			} catch (Exception e) {
				Log.e("MobileData", "enableMobileData, Exception: " + e.toString());
			}
		}
	}

	public boolean isMobileDataEnabled() {
		boolean enabled = false;

		if (setEnabledMethod != null) {
			try {
				// The boxed Boolean from the call is unboxed into the result.
				enabled = (Boolean) getEnabledMethod.invoke(service);
			} catch (Exception e) {
				Log.e("MobileData", "isMobileDataEnabled, Exception: " + e.toString());
			}
		}
		return enabled;
	}
}
