/*
 * Reads and writes the system screen-brightness level and its auto or manual mode through
 * Settings.System, and can also apply a level to a single window. Levels use the 0 to 255 scale of
 * SCREEN_BRIGHTNESS.
 */
package com.lorlezo.gameopt.device;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class BrightnessUtil {
	private static String TAG = "BrightUtil";

	public static void setAutoBrightness(ContentResolver cr,
			boolean autoBrightness) {
		Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE,
				autoBrightness ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
						: Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	/**
	 * The window is optional; when given, its own brightness is set as a fraction, e.g. 128
	 * becomes 128/255, about 0.50, before the system-wide value is stored and observers of that
	 * setting are notified.
	 */
	public static void setBrightness(Window window, ContentResolver cr,
			int brightness) {
		if (window != null) {
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.screenBrightness = brightness / 255f;
			window.setAttributes(lp);
		}

		Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
		Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS,
				brightness);
		cr.notifyChange(uri, null);
	}

	/**
	 * 获得自动调节亮度是否开启
	 * 
	 * @return true 开启, false 关闭
	 */
	public static boolean isAutoBrightness(ContentResolver aContentResolver) {
		// The initial true is always overwritten, either by the comparison or by false when the
		// setting is absent.
		boolean autoBrightness = true;
		try {
			autoBrightness = Settings.System.getInt(aContentResolver,
					Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Settings.SettingNotFoundException e) {
			Log.e(TAG, "IsAutoBright Exception: " + e);
			autoBrightness = false;
		}
		return autoBrightness;
	}

	/**
	 * 获得屏幕亮度值
	 * 
	 * @return screenBrightness 0--255
	 */
	public static int getBrightness(ContentResolver cr) {
		// 0 is returned when the setting cannot be read, so callers cannot tell a failure from a
		// real zero.
		int value = 0;
		try {
			value = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

}
