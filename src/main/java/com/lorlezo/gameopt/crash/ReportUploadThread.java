package com.lorlezo.gameopt.crash;

import android.content.Context;

import com.lorlezo.gameopt.device.WifiUtil;
import com.lorlezo.gameopt.remote.ReportManager;
import com.lorlezo.gameopt.whitelist.CrashDbManager;
import com.lorlezo.gameopt.whitelist.CrashFileRecord;
import com.lorlezo.gameopt.whitelist.TagRecord;

class ReportUploadThread extends Thread {
	
	public Context context = null;
	
	@Override
	public void run() {
		// Polls every 30 seconds until reporting is ready. An interrupt here ends the thread with
		// nothing sent.
		while (!ReportManager.getInstance().isInitialized()) {
			try {
				sleep(30000);
			} catch (InterruptedException e) {
				return;
			}
		}
		
		// {crashFiles - reported}
		CrashDbManager manager = new CrashDbManager();
		manager.open(context);

		CrashFileRecord record = manager.getNextCrashFile();
		
		// Files are sent before tags. Without Wi-Fi nothing is sent; the loop checks again every
		// minute.
		while (null != record) {
			if (WifiUtil.getInstance().isWifiEnabled()) {
				ReportManager.getInstance().reportFileUpload(record.tag, record.path);
				// The row is marked only after the upload call returns.
				manager.markFileReported(record.tag);
				record = manager.getNextCrashFile();
			}
			
			if (null != record) {
				try {
					sleep(60 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		TagRecord tagRecord = manager.getNextTag();
		while (null != tagRecord) {
            if (WifiUtil.getInstance().isWifiEnabled()) {
            	// The count sent is the number of crashes since the tag was last reported.
            	ReportManager.getInstance().reportNamedValue(tagRecord.tag, tagRecord.count);
            	manager.markTagReported(tagRecord.tag);
            	tagRecord = manager.getNextTag();
            }
			
			if (null != tagRecord) {
				try {
					sleep(60 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		manager.close();
	}
}
