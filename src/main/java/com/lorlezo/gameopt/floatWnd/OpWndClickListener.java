/*
 * Tapping the operation panel's background asks FloatWndManager to show the small info window.
 */
package com.lorlezo.gameopt.floatWnd;

import android.view.View;

class OpWndClickListener implements View.OnClickListener {
	final FloatOperationWnd owner;
	OpWndClickListener(FloatOperationWnd target) { owner = target; }
	@Override
	public void onClick(View view) {
		FloatWndManager.getInstance().showInfoWnd();
	}
}
