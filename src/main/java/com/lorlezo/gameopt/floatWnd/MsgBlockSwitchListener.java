/*
 * Flips the panel's SMS blocking flag; refreshMsgBlock then pushes it to BlockManager and redraws
 * the status.
 */
package com.lorlezo.gameopt.floatWnd;

import android.view.View;

class MsgBlockSwitchListener implements View.OnClickListener {
	final FloatOperationWnd owner;
	MsgBlockSwitchListener(FloatOperationWnd target) { owner = target; }
	@Override
	public void onClick(View view) {
		owner.msgBlockOn = !owner.msgBlockOn;
		owner.refreshMsgBlock();	
	}
}
