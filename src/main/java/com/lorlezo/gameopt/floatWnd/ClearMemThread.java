/*
 * Runs a memory clean off the UI thread and logs the megabytes freed. It then posts a
 * MemoryInfoUpdater to the memory bar, so the follow-up runs on the bar's UI thread.
 */
package com.lorlezo.gameopt.floatWnd;

import android.util.Log;

import com.lorlezo.gameopt.device.MemoryCleaner;

class ClearMemThread extends Thread {
	final MemBarClickListener listener;
	
	ClearMemThread(MemBarClickListener cL) {
		listener = cL;
	}
	
	@Override
	public void run() {
		long clearedMega = MemoryCleaner.cleanMemory(listener.owner.getContext(), false);
		Log.d("FloatOpeWnd", "Clear on Click: " + clearedMega + "M");
		
		listener.owner.memBar.post(new MemoryInfoUpdater(this));
	}
}
