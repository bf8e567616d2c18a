/*
 * Started by GamesTab.attachTo, it refreshes game names in the background and then posts
 * AdapterSetupRunnable so that adapter and view setup run on the handler's thread.
 */
package com.lorlezo.gameopt.ui;

import com.lorlezo.gameopt.whitelist.GameDbManager;

class GameLoadThread extends Thread {
    final GamesTab tab;

    GameLoadThread(GamesTab tab) {
        this.tab = tab;
    }

    @Override
    public void run() {
        GameDbManager.getInstance().refreshGameNames();
        Runnable adapterRunnable = new AdapterSetupRunnable(this);
        tab.handler.post(adapterRunnable);
    }
}
