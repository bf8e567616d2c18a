/*
 * Runs off the UI thread when a gamechanged broadcast arrives, refreshing game names from the
 * database and then posting a list refresh to the tab's handler.
 */
package com.lorlezo.gameopt.ui;

import com.lorlezo.gameopt.whitelist.GameDbManager;

class GameChangedThread extends Thread {
    final GameChangeReceiver receiver;

    GameChangedThread(GameChangeReceiver receiver) {
        this.receiver = receiver;
    }
    @Override
    public void run() {
        GameDbManager.getInstance().refreshGameNames();
        receiver.tab.handler.post(new DeferredRefreshRunnable(this));
    }
}
