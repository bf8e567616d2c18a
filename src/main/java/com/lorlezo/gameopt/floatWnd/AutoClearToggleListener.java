/*
 * Flips the owning panel's auto-clear flag on each click, then has the panel redraw that status
 * and resend it.
 */
package com.lorlezo.gameopt.floatWnd;

import android.view.View;

class AutoClearToggleListener implements View.OnClickListener {
	final FloatOperationWnd owner;
	AutoClearToggleListener(FloatOperationWnd target) { owner = target; }
	@Override
	public void onClick(View view) {
		owner.autoClearOn = !owner.autoClearOn;
		owner.refreshAutoClear();
	}
}
