/*
 * Applies the service's floatShown flag to the windows. When shown, it applies the operation
 * window's settings if that window exists, then shows the info window. Otherwise it turns phone
 * blocking off and hides the operation window.
 */
package com.lorlezo.gameopt.service;

import com.lorlezo.gameopt.block.BlockManager;
import com.lorlezo.gameopt.floatWnd.FloatOperationWnd;
import com.lorlezo.gameopt.floatWnd.FloatWndManager;

class FloatStateTask implements Runnable {
	final DemonService service;
	
	FloatStateTask(DemonService service) {
		this.service = service;
	}
	
	@Override
	public void run() {
		if (service.floatShown) {
			
			FloatOperationWnd optwnd = FloatWndManager.getInstance().getOperationWnd();
			if (optwnd != null) {
				// The settings are applied before showInfoWnd hides the operation window.
				optwnd.applySettings();
			}
			
			FloatWndManager.getInstance().showInfoWnd();
		} else {
			BlockManager.getInstance().setPhoneBlocking(service.getApplicationContext(), false);
			FloatWndManager.getInstance().hideOperationWnd();
		}
	}
}
