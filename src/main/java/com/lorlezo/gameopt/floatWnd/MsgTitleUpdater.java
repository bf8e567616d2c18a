/*
 * A runnable posted to the SMS title view that rebuilds its HTML text from BlockManager's current
 * blocked SMS count, so the text is only set from the view's queue.
 */
package com.lorlezo.gameopt.floatWnd;

import android.text.Html;

import com.lorlezo.gameopt.R;
import com.lorlezo.gameopt.block.BlockManager;

class MsgTitleUpdater implements Runnable {
	final FloatOperationWnd owner;
	MsgTitleUpdater(FloatOperationWnd target) { owner = target; }
	@Override
	public void run() {
		String showText = owner.msgBlockTitle.getResources().getString(R.string.msg_block_title, BlockManager.getInstance().getBlockedSmsCount());
		owner.msgBlockTitle.setText(Html.fromHtml(showText));			
	}
}
