/*
 * Runnable that calls loadGames(true) on the tab held by the owning GameChangeReceiver.
 */
package com.lorlezo.gameopt.ui;

class ShowLoadingRunnable implements Runnable
{
    final GameChangeReceiver owner;
    
    ShowLoadingRunnable(GameChangeReceiver owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.tab.loadGames(true);
    }
     
}
