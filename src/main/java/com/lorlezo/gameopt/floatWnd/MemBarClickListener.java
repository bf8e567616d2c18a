/*
 * Starts a single memory clean when the memory bar is tapped. It shows full progress and a
 * clearing tip, then runs ClearMemThread in the background.
 */
package com.lorlezo.gameopt.floatWnd;

import android.view.View;

import com.lorlezo.gameopt.R;

class MemBarClickListener implements View.OnClickListener {
	final FloatOperationWnd owner;
	MemBarClickListener(FloatOperationWnd target) { owner = target; }
	@Override
	public void onClick(View view) {
		// A non-null tag marks a clean in progress, so further taps do not start a second thread.
		if(owner.memBar.getTag() == null) {
			owner.memBar.setTag(1);
			owner.memBar.setProgress(100);
			
			String showText = owner.memBar.getResources().getString(R.string.clearing_tip);
			owner.memBar.setLabel(showText);
			new ClearMemThread(this).start();
		}
	}
}
