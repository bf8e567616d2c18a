/*
 * Static front for device switches: sound, Wi-Fi and mobile data, auto sync, GPS, Bluetooth and
 * brightness. init must run before the other methods, since it stores the Context most of them use
 * and prepares the WifiUtil and MobileDataUtil singletons. Each setter is paired with a getter
 * that reports the current state.
 */
package com.lorlezo.gameopt.device;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.util.Log;

public class SystemSwitch {

	private static Context appContext = null;

	/**
	 * Only the first call stores its context and prepares the switches; later calls are ignored.
	 */
	public static void init(Context context) {
		if (appContext == null) {
			appContext = context;
			initSwitches(appContext);
		}
	}

	// ///////////////////// 声音
	public static void setMuted(boolean mute) {
		AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
		// ADJUST_SAME with no flags leaves the music level unchanged.
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, 0);
	}

	public static boolean isMuted() {
		AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Muted here means a music volume of 0, read from the level and not from a mute flag.
		return volume == 0;
	}

	// /////////////////// WiFi、Mobile Data
	private static void initSwitches(Context context) {
		WifiUtil.getInstance().init(context);
		MobileDataUtil.getInstance().init(context);
	}

	/**
	 * Both radios get the same target state; WifiUtil skips the Wi-Fi call when it is already in
	 * that state.
	 */
	public static void setWifiAndMobileData(boolean enable) {
		final WifiUtil wifiSwitch = WifiUtil.getInstance();
		final MobileDataUtil mobileDataSwitch = MobileDataUtil.getInstance();
		wifiSwitch.setWifiEnabled(enable);
		mobileDataSwitch.enableMobileData(enable);
	}

	public static boolean isWifiOrMobileDataEnabled() {
		final WifiUtil wifiSwitch = WifiUtil.getInstance();
		final MobileDataUtil mobileDataSwitch = MobileDataUtil.getInstance();
		// True if either radio is on; mobile data reads as off when its reflection lookup failed.
		return wifiSwitch.isWifiEnabled() || mobileDataSwitch.isMobileDataEnabled();
	}

	// ///////////////////// 自动同步
	public static void setMasterSync(boolean canSync) {
		// The master sync switch covers automatic sync for every account at once.
		ContentResolver.setMasterSyncAutomatically(canSync);
	}

	public static boolean isMasterSyncEnabled() {
		return ContentResolver.getMasterSyncAutomatically();
	}

	// ////////////////////////GPS
	public static void setGpsEnabled(boolean enable) {
		Intent intent = new Intent();
		intent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		intent.setData(Uri.parse("custom:3"));

		try {
			// The intent is sent as a broadcast through a PendingIntent; any failure is only
			// logged.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0, intent, 0);
			pendingIntent.send();
		} catch (Exception e) {
			Log.e("SysSwitchUtil", "enableGPS: " + e);
		}
	}

	public static boolean isGpsEnabled() {
		// Reports the GPS provider only, not other location providers.
		return ((LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	// ////////////////////////Bluetooth
	public static void setBluetoothEnabled(boolean enable) {
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		// No adapter means the device has no Bluetooth: there is nothing to switch.
		if (btAdapter == null) {
			return;
		}
		if (enable) {
			btAdapter.enable();
		} else {
			btAdapter.disable();
		}
	}

	public static boolean isBluetoothEnabled() {
		// A device with no adapter reports false.
		boolean enabled = false;
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (btAdapter != null) {
			enabled = btAdapter.isEnabled();
		}
		return enabled;
	}

	// ////////////////////////Brightness
	public static void setAutoBrightness(boolean auto) {
		ContentResolver cr = appContext.getContentResolver();
		// Manual mode is set directly. Auto changes nothing while auto brightness is already on;
		// otherwise the manual level is first set to 50 of 255 and then the mode is switched.
		if (!auto || !BrightnessUtil.isAutoBrightness(cr)) {
			if (auto) {
				BrightnessUtil.setBrightness(null, cr, 50);
				BrightnessUtil.setAutoBrightness(cr, true);
			} else {
				BrightnessUtil.setAutoBrightness(cr, false);
			}
		}
	}

	/**
	 * True when auto mode is on or the manual level is 50 or less, the same 50 that
	 * setAutoBrightness stores; an unreadable level reads as 0 and so counts as low.
	 */
	public static boolean isBrightnessAutoOrLow() {
		ContentResolver cr = appContext.getContentResolver();
		return BrightnessUtil.isAutoBrightness(cr) || BrightnessUtil.getBrightness(cr) <= 50;
	}
}
