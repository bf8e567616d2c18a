package com.lorlezo.gameopt.ui;

import com.lorlezo.gameopt.R;

class OptTipRunnable implements Runnable {
    final GamesTab tab;

    OptTipRunnable(GamesTab tab) {
        this.tab = tab;
    }

    @Override
    public void run() {
        // post_opt_tip is formatted with clearedMega; the game is launched 2000 ms after this.
        String tip = tab.context.getString(R.string.post_opt_tip, tab.clearedMega);
        tab.optTipText.setText(tip);
        tab.gameNameText.postDelayed(new ApplyOptionsRunnable(this), 2000);
    }
}
