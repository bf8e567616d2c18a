/*
 * Runs on the tab's handler after GameLoadThread has refreshed game names, wiring a fresh adapter
 * and an item-click listener into the grid.
 */
package com.lorlezo.gameopt.ui;

import com.lorlezo.gameopt.adapter.TabGameItemAdapter;

class AdapterSetupRunnable implements Runnable {
    final GameLoadThread thread;

    AdapterSetupRunnable(GameLoadThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        thread.tab.adapter = new TabGameItemAdapter();
        thread.tab.adapter.setup(thread.tab.context);
        thread.tab.gameList.setAdapter(thread.tab.adapter);
        thread.tab.gameList.setOnItemClickListener(new GameItemClickListener(thread.tab));

        // Passing true makes an empty list show the no-game message instead of the no-network one.
        thread.tab.refreshGameList(true);
    }
}
