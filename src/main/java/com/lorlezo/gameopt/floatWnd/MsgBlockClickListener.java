package com.lorlezo.gameopt.floatWnd;

import android.view.View;

/**
 * Tapping the message row opens messaging; it does not toggle blocking.
 */
class MsgBlockClickListener implements android.view.View.OnClickListener {
	final FloatOperationWnd owner;
	MsgBlockClickListener(FloatOperationWnd target) { owner = target; }
	@Override
	public void onClick(View view) {
		owner.openMsgSettings();
	}
}
