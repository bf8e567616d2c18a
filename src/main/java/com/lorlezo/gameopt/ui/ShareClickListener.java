package com.lorlezo.gameopt.ui;

import android.view.View;

import com.lorlezo.gameopt.device.ShareUtil;

class ShareClickListener implements View.OnClickListener {
    final MainActivity activity;

    ShareClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The same share chooser as the menu's Share item.
        ShareUtil.shareApp(activity);
    }
}
