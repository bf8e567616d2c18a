package com.lorlezo.gameopt.ui;

import android.view.View;

import com.lorlezo.gameopt.device.GameStarter;

class StartClickListener implements View.OnClickListener {
    final MainActivity activity;

    StartClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The whole start sequence lives in GameStarter; only the activity is passed.
        GameStarter.startGame(activity);
    }
}
