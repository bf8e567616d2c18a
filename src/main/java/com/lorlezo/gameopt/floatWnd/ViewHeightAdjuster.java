/*
 * Posted after the panel is shown in landscape, it shrinks the three switch tiles so the panel
 * fits. It compares the laid-out bottom with the measured height and takes the difference off the
 * 100dp tile height, capped at 100dp.
 */
package com.lorlezo.gameopt.floatWnd;

import com.lorlezo.gameopt.device.ConfigLoader;

class ViewHeightAdjuster implements Runnable {
	final FloatOperationWnd owner;
	ViewHeightAdjuster(FloatOperationWnd target) { owner = target; }
	@Override
	public void run() {
		int switchHeight = owner.getBottom();
		// A bottom of 100 px or less is taken as not laid out, and nothing changes.
		if(switchHeight > 100) {
			int[] sizeWH = ConfigLoader.measureView(owner);
			int smallHeight = ConfigLoader.dpToPx(100);
			// Example: bottom 600, measured 700 and 100dp = 300 px give 600 + (300 - 700) = 200,
			// so the tiles become 200 px. Any fit with bottom at least the measured height caps at
			// 300.
			switchHeight = switchHeight + (smallHeight - sizeWH[1]);
			if(switchHeight >= smallHeight)
				switchHeight = smallHeight;
			
			ConfigLoader.setViewHeight(owner.networkSwitch, switchHeight);
			ConfigLoader.setViewHeight(owner.muteSwitch, switchHeight);
			ConfigLoader.setViewHeight(owner.powerSwitch, switchHeight);
		}			
	}
}
