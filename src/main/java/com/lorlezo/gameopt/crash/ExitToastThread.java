package com.lorlezo.gameopt.crash;

import android.os.Looper;
import android.widget.Toast;

/**
 * Toast needs a Looper on a background thread. loop() does not return, so the thread lasts until
 * the process is killed.
 */
class ExitToastThread extends Thread {
	final CrashHandler crashHandler;
	ExitToastThread(CrashHandler handler) {
		crashHandler = handler;
	}

	@Override  
	public void run() {
	    Looper.prepare();        
	    Toast.makeText(crashHandler.context, "很抱歉，程序出现异常，即将退出。", Toast.LENGTH_LONG).show(); 
	    Looper.loop();
	}
}
