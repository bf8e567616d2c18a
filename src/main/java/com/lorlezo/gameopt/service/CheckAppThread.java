package com.lorlezo.gameopt.service;

import android.app.ActivityManager;
import android.content.Context;

import com.lorlezo.gameopt.device.ProcessUtil;
import com.lorlezo.gameopt.floatWnd.FloatWndManager;

/**
 * Watches the top app about once a second and posts floatStateTask whenever a listed game comes to
 * the front or leaves it. Started by FloatUIThread; ends once that thread's looper has quit.
 */
class CheckAppThread extends Thread {
	final DemonService service;
	private Context context = null;

	CheckAppThread(DemonService service) {
		this.service = service;
	}

	void init(Context context) {
		this.context = context;
		FloatWndManager.getInstance().setContext(context);
	}

	@Override
	public void run() {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		while (service.handler.getLooper().getThread().isAlive()) {
			boolean allowed = ProcessUtil.isTopAppAllowed(context, am);
			if (allowed != service.floatShown) {
				service.floatShown = allowed;
				service.handler.post(service.floatStateTask);
			}
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
