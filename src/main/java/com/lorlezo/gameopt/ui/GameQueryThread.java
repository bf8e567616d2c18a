package com.lorlezo.gameopt.ui;

import com.lorlezo.gameopt.data.GameListFetcher;
import com.lorlezo.gameopt.whitelist.GameDbManager;
import com.lorlezo.gameopt.whitelist.OptPreferences;

/*
    查询游戏列表，之后通过RefreshRunnable 任务刷新游戏列表gameList
 */
class GameQueryThread extends Thread {
    final GamesTab tab;

    GameQueryThread(GamesTab tab) {
        this.tab = tab;
    }

    @Override
    public void run() {
        // A true result is recorded with markQueried; names are refreshed either way and the flag
        // picks the empty-list text.
        boolean changed = GameListFetcher.queryGames(tab.context);
        if (changed) {
            OptPreferences.getInstance().markQueried();
        }
        GameDbManager.getInstance().refreshGameNames();
        Runnable runnable = new RefreshRunnable(this, changed);
        tab.handler.post(runnable);
    }
}
