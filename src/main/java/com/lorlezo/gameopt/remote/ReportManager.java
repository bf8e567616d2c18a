package com.lorlezo.gameopt.remote;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import com.lorlezo.gameopt.model.GameInfo;
import com.lorlezo.gameopt.device.FileUtil;
import com.lorlezo.gameopt.whitelist.GameDbManager;

/**
 * Business specific report manager.
 * Queues report payloads and sends them in batches. Each try syncs the time with the server on a
 * fresh ServerSync, stamps the queued payloads with host time and submits them; payloads of a failed
 * try stay queued for the next report.
 */
public class ReportManager implements SyncListener {
	private static ReportManager instance = new ReportManager();

	private boolean initialized = false;
	private final LinkedList<ReportPayload> pending = new LinkedList<ReportPayload>();
	private ServerSync sync = null;

	private ReportManager() {
	}

	public static ReportManager getInstance() {
		return instance;
	}

	/**
	 * Only the first call has any effect.
	 */
	public synchronized void init(Context context) {
		if (initialized) {
			return;
		}
		initialized = true;
		ReportPayload.initAppInfo(context);
		Signer.init(context);
		startSync();
	}

	public synchronized void report(ReportPayload payload) {
		payload.setBaseTime(System.currentTimeMillis());
		pending.add(payload);
		startSync();
	}

	/**
	 * Starts a try unless one is running; that one sends what is queued now.
	 */
	private void startSync() {
		if (sync == null) {
			sync = new ServerSync();
			sync.startSync(this);
		}
	}

	@Override
	public void onSyncResult(boolean success, long srvTime) {
		long lclTime = System.currentTimeMillis();
		List<ReportPayload> batch;
		synchronized (this) {
			batch = new ArrayList<ReportPayload>(pending);
		}

		boolean sent = false;
		if (success && !batch.isEmpty()) {
			List<ReportEntry> entries = new ArrayList<ReportEntry>();
			for (ReportPayload payload : batch) {
				payload.syncHostTime(srvTime, lclTime);
				ReportEntry entry = new ReportEntry();
				entry.time = payload.getHostTime();
				entry.text = payload.toJsonString();
				entries.add(entry);
			}
			sent = sync.submitReport(entries);
		}

		synchronized (this) {
			if (sent) {
				pending.removeAll(batch);
			}
			sync = null;
			// Payloads queued during a try, after its batch was taken, go out in a new one.
			if (pending.size() > (sent ? 0 : batch.size())) {
				startSync();
			}
		}
	}

	public void reportEvent(GameInfo gi, long clearedMega) {
		ReportPayload payload = new ReportPayload();
		payload.setActionCodes(1003, 10031);
		payload.addData(gi.id);
		payload.addData(clearedMega);
		report(payload);
	}

	public void reportNamedValue(String key, int val) {
		ReportPayload payload = new ReportPayload();
		payload.setActionCodes(1005, 10051);
		payload.addData(key);
		payload.addData(val);
		report(payload);
	}

	public void reportNamedString(String key, String val) {
		ReportPayload payload = new ReportPayload();
		payload.setActionCodes(1002, 10021);
		payload.addData(key);
		payload.addData(val);
		report(payload);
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
		report(payload);
	}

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
			payload.addData(Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ADB_ENABLED));
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		
		report(payload);
	}

	public void reportFileUpload(String key, String filePath) {
		ReportPayload payload = new ReportPayload();
		payload.setActionCodes(1005, 10051);
		File dataFile = new File(filePath);
		String content = FileUtil.readFileText(filePath);
		payload.addData(key);
		payload.addData(dataFile.getName());
		payload.addData(content);
		report(payload);
	}

	public boolean isInitialized() {
		return initialized;
	}
}
