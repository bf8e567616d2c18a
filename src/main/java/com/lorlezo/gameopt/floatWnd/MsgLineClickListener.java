package com.lorlezo.gameopt.floatWnd;

import android.view.View;

/**
 * Tapping the message row opens messaging; it does not toggle blocking.
 */
class MsgLineClickListener implements View.OnClickListener {
	final FloatOperationWnd owner;
	MsgLineClickListener(FloatOperationWnd target) { owner = target; }
	@Override
	public void onClick(View view) {
		owner.openMessaging();
	}
}
