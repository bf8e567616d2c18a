package com.lorlezo.gameopt.crash;

import android.content.Context;

public class CrashReporter {
	private static ReportUploadThread reporter = null;
	
	/**
	 * Starts the upload thread once. Later calls are ignored, whatever context they pass.
	 */
	public static void start(Context context) {
		if (null != reporter) {
			return;
		}
		
		reporter = new ReportUploadThread();
		reporter.context = context;
		reporter.start();
	}
}
