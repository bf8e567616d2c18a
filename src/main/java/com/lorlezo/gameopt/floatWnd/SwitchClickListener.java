/*
 * Click handler that flips its owner switch's option flag, redraws the owner and then reports the
 * new state, for the target view, to the owner's change listener.
 */
package com.lorlezo.gameopt.floatWnd;

import android.view.View;

class SwitchClickListener implements View.OnClickListener {
	final SysSwitchView owner;
	public SysSwitchView target;
	
	SwitchClickListener(SysSwitchView view) {
		this.owner = view;
		target = null;
	}

	@Override
	public void onClick(View v) {
		owner.optionOn = !owner.optionOn;
		
		owner.refreshView();
		
		// target starts as null, so no listener is told anything until a target is assigned.
		if (owner.changedListener != null && target != null) {
			owner.changedListener.onSwitchChanged(target, owner.optionOn);
		}
	}
}
