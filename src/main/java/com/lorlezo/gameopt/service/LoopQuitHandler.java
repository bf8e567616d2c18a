/*
 * Handler that quits its thread's looper on MSG_QUIT and passes every other message to the default
 * handling.
 */
package com.lorlezo.gameopt.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

class LoopQuitHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		if (msg != null && msg.what == DemonService.MSG_QUIT) {
			Log.d("DemonService", "handle MsgQuitLoop");
			// myLooper is the looper of the thread handling the message, which is the float UI
			// thread that created this handler.
			Looper.myLooper().quit();
		} else {
			super.handleMessage(msg);
		}

	}
}
