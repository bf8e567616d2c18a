/*
 * Background loop that sleeps five minutes, cleans memory through MemoryCleaner with the manager's
 * context, and logs the amount. An interrupt ends the loop.
 */
package com.lorlezo.gameopt.service;

import android.util.Log;

import com.lorlezo.gameopt.device.MemoryCleaner;

class AutoClearThread extends Thread {
	
	final AutoClearManager manager;

	AutoClearThread(AutoClearManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void run()  {
		while (true) {
			try {
				// 300000 ms is five minutes; an interrupt during this sleep is what breaks the
				// loop.
				Thread.sleep(300000);

				long cleared = MemoryCleaner.cleanMemory(manager.context, false);
				Log.d("AutoClearMem", "AutoClearMem: " + cleared + "M");
			} catch (InterruptedException e) {
				Log.d("AutoClearMem", "Interrupted AutoClearThread");
				break;
			}
		}
	}
}
