package com.lorlezo.gameopt.ui;

import com.lorlezo.gameopt.device.MemoryCleaner;

/**
 * Runs the memory clean off the UI thread, then posts optTipRunnable through the tab's handler to
 * update the views.
 */
class CleanMemoryThread extends Thread
{
    final GameItemClickListener owner;

    CleanMemoryThread(GameItemClickListener owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.owner.clearedMega = MemoryCleaner.cleanMemory(owner.owner.context, true);
        owner.owner.handler.post(owner.owner.optTipRunnable);
    }
}
