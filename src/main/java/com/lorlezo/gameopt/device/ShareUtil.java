package com.lorlezo.gameopt.device;

import android.content.Context;
import android.content.Intent;

import com.lorlezo.gameopt.R;

/**
 * Sharing the app with friends, from the menu and from the header's share icon.
 */
public class ShareUtil {
	public static void shareApp(Context context) {
		String appName = context.getString(R.string.app_name);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, appName);
		intent.putExtra(Intent.EXTRA_TEXT, "推荐你使用" + appName + "，让手机游戏更流畅！");
		Intent chooser = Intent.createChooser(intent, appName);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
