package com.lorlezo.gameopt.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered only between onResume and onPause, for the gamechanged and needquerygames actions;
 * view work goes through the tab's handler.
 */
class GameChangeReceiver extends BroadcastReceiver {
    final GamesTab tab;
    GameChangeReceiver(GamesTab tab) {
        this.tab = tab;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent carries no action and is ignored.
        if (intent == null) {
            return;
        }

        String changedTag = "com.lorlezo.gameopt.gamechanged";
        String needQueryTag = "com.lorlezo.gameopt.needquerygames";

        if (changedTag == intent.getAction()) {
            new GameChangedThread(this).start();
        } else if (needQueryTag == intent.getAction()) {
            tab.handler.post(new ShowLoadingRunnable(this));
        }
    }
}
