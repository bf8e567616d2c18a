/*
 * Dismisses the owning feedback dialog when its cancel button is clicked, without submitting
 * anything.
 */
package com.lorlezo.gameopt.ui;

import android.view.View;

class FeedbackCancelListener implements View.OnClickListener {
	
    final FeedbackDialog owner;

	FeedbackCancelListener(FeedbackDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.dismiss();
	}

}
