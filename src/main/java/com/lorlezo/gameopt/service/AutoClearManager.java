/*
 * Starts and stops at most one AutoClearThread. setRunning(true) creates the thread when none is
 * held and starts it if it is not alive; setRunning(false) interrupts it and drops the reference.
 */
package com.lorlezo.gameopt.service;

import android.content.Context;

public class AutoClearManager {

	Context context = null;
	private AutoClearThread clearThread = null;
	
	public void setContext(Context ctx) {
		context = ctx;
	}
	
	public void setRunning(boolean running) {
		if (running) {
			if (clearThread == null) {
				clearThread = new AutoClearThread(this);
			}
			
			if (!clearThread.isAlive()) {
				clearThread.start();
			}
		} else {
			if (clearThread != null) {
				// Dropping the reference means the next enable builds a new thread, not the
				// interrupted one.
				clearThread.interrupt();
				clearThread = null;
			}
		}
	}
	
}
