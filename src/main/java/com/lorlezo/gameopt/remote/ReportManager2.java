package com.lorlezo.gameopt.remote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;

import com.lorlezo.gameopt.model.GameInfo;
import com.lorlezo.gameopt.device.FileUtil;
import com.lorlezo.gameopt.whitelist.GameDbManager;

/**
 * Business specific report manager.
 */
public class ReportManager2 {
	private static boolean initialized = false;
	private static ReportManager2 instance = new ReportManager2();
	
	private ReportManager2() {}
	public static ReportManager2 getInstance() { return instance; }
	
	public void init(Context context) {
		initialized = true;
		
		ReportManager.getInstance().init(context);
	}
	
	public void reportEvent(GameInfo gi, long duration) {
		ReportPayload payload = new ReportPayload();
		payload.setActionCodes(1003, 10031);
		payload.addData(gi.id);
		payload.addData(duration);
		ReportManager.getInstance().report(payload);
	}

	public void reportNamedValue(String key, int val) {
		ReportPayload payload = new ReportPayload();
		payload.setActionCodes(1005, 10051);
		payload.addData(key);
		payload.addData(val);
		ReportManager.getInstance().report(payload);
	}

	public void reportNamedString(String key, String val) {
		ReportPayload payload = new ReportPayload();
		payload.setActionCodes(1002, 10021);
		payload.addData(key);
		payload.addData(val);
		ReportManager.getInstance().report(payload);
	}
	
	public void reportNetworkState(boolean available) {
		ReportPayload payload = new ReportPayload();
		if (available) {
			payload.setActionCodes(1001, 10011);
		}
		else {
			payload.setActionCodes(1001, 10012);
		}
		GameDbManager gdm = GameDbManager.getInstance();
		int gamesInstalled = gdm.getInstalledCount();
		payload.addData(gamesInstalled);
		ReportManager.getInstance().report(payload);
	}

	@SuppressLint("InlinedApi")
	public void reportDeviceInfo(Context context) {
		ReportPayload payload = new ReportPayload();
		payload.setActionCodes(1004, 10041);
		payload.addData(android.os.Build.PRODUCT);
		payload.addData(android.os.Build.MODEL);
		payload.addData(android.os.Build.VERSION.RELEASE);
		payload.addData(android.os.Build.DISPLAY);
		payload.addData(android.os.Build.DEVICE);
		payload.addData(android.os.Build.VERSION.SDK_INT);
		payload.addData(android.os.Build.BRAND);
		payload.addData(android.os.Build.BOARD);
		payload.addData(android.os.Build.FINGERPRINT);
		payload.addData(android.os.Build.MANUFACTURER);
		payload.addData(android.os.Build.FINGERPRINT);
		
		TelephonyManager telephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyMgr != null) {
			payload.addData(telephonyMgr.getSubscriberId());
		}
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null) {
			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);
			payload.addData(metrics.density);
			payload.addData(metrics.densityDpi);
			payload.addData(metrics.heightPixels);
			payload.addData(metrics.widthPixels);
			payload.addData(metrics.xdpi);
			payload.addData(metrics.ydpi);
			payload.addData(metrics.scaledDensity);
			
		}
		
		try {
			if (Build.VERSION.SDK_INT >= 17) {
				payload.addData(Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ADB_ENABLED));
			}
			else
			{
				payload.addData(Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ADB_ENABLED));
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		
		ReportManager.getInstance().report(payload);
	}

	public void reportFileUpload(String key, String filePath) {
		ReportPayload payload = new ReportPayload();
		payload.setActionCodes(1005, 10051);
		File dataFile = new File(filePath);
		String content = FileUtil.readFileText(filePath);
		payload.addData(key);
		payload.addData(dataFile.getName());
		payload.addData(content);
		ReportManager.getInstance().report(payload);
	}

	public boolean isInitialized() {
		return initialized;
	}
}
