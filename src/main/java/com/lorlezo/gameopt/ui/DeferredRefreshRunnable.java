/*
 * Runnable that calls refreshGameList(true) on the tab reached through the owning
 * GameChangedThread's receiver.
 */
package com.lorlezo.gameopt.ui;

class DeferredRefreshRunnable implements Runnable
{
    final GameChangedThread owner;

    DeferredRefreshRunnable(GameChangedThread owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.receiver.tab.refreshGameList(true);
    }
}
