/*
 * Tapping the phone row opens the dialer through the panel's openDialer.
 */
package com.lorlezo.gameopt.floatWnd;

import android.view.View;

class PhoneLineClickListener implements View.OnClickListener {
	final FloatOperationWnd owner;
	PhoneLineClickListener(FloatOperationWnd target) { owner = target; }
	@Override
	public void onClick(View view) {
		owner.openDialer();
	}
}
