/*
 * Flips the panel's call blocking flag; refreshPhoneBlock then pushes it to BlockManager and
 * redraws the status.
 */
package com.lorlezo.gameopt.floatWnd;

import android.view.View;

class PhoneBlockSwitchListener implements View.OnClickListener {
	final FloatOperationWnd owner;
	PhoneBlockSwitchListener(FloatOperationWnd target) { owner = target; }
	@Override
	public void onClick(View view) {
		owner.phoneBlockOn = !owner.phoneBlockOn;
		owner.refreshPhoneBlock();
	}
}
