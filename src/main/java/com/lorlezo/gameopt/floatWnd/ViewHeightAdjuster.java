package com.lorlezo.gameopt.floatWnd;

import com.lorlezo.gameopt.device.ConfigLoader;

/**
 * Shrinks the switch rows by the panel's overflow, capped at 100dp.
 */
class ViewHeightAdjuster implements Runnable {
	final FloatOperationWnd owner;
	ViewHeightAdjuster(FloatOperationWnd target) { owner = target; }
	@Override
	public void run() {
		int opLns = owner.getBottom();
		// Skipped until laid out. For example, bottom 800, measured 900 and 100dp = 300px give
		// 200.
		if(opLns > 100) {
			int[] sizeWH = ConfigLoader.measureView(owner);
			int smallHeight = ConfigLoader.dpToPx(100);
			opLns = opLns + (smallHeight - sizeWH[1]);
			if(opLns >= smallHeight)
				opLns = smallHeight;
			
			ConfigLoader.setViewHeight(owner.networkSwitch, opLns);
			ConfigLoader.setViewHeight(owner.muteSwitch, opLns);
			ConfigLoader.setViewHeight(owner.powerSwitch, opLns);
		}			
	}
}
