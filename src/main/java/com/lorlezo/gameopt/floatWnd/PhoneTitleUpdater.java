/*
 * A runnable posted to the call title view that rebuilds its HTML text from BlockManager's blocked
 * call count, so the text is only changed from the view's queue.
 */
package com.lorlezo.gameopt.floatWnd;

import android.text.Html;

import com.lorlezo.gameopt.R;
import com.lorlezo.gameopt.block.BlockManager;

class PhoneTitleUpdater implements Runnable {
	final FloatOperationWnd owner;
	PhoneTitleUpdater(FloatOperationWnd target) { owner = target; }
	@Override
	public void run() {
		String showText = owner.phoneBlockTitle.getResources().getString(R.string.phone_block_title, BlockManager.getInstance().getBlockedCallCount());
		owner.phoneBlockTitle.setText(Html.fromHtml(showText));	
	}
}
