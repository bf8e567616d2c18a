/*
 * Thread that owns the looper used for floating-window work. It prepares the looper, binds a
 * quit-aware handler and the state task to the service, starts the app-check thread, and then
 * loops until quit.
 */
package com.lorlezo.gameopt.service;

import android.os.Looper;

class FloatUIThread extends Thread {
	final DemonService service;
	
	FloatUIThread(DemonService service) {
		this.service = service;
	}
	
	@Override
	public void run() {
		Looper.prepare();
		// The handler must be created after Looper.prepare, because it binds to the current
		// thread's looper.
		service.handler = new LoopQuitHandler();
		
		service.floatStateTask = new FloatStateTask(service);
		// checkAppThread is never null here, because startWorkers creates it before starting this
		// thread.
		if (!service.checkAppThread.isAlive()) {
			service.checkAppThread.start();
		}
		
		// blocks until the looper is quit
		Looper.loop();
	}
}
