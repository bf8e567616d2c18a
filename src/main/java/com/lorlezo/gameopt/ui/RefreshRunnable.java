/*
 * Carries the result flag from GameQueryThread onto the tab's handler, where refreshGameList uses
 * it to pick the empty-list message.
 */
package com.lorlezo.gameopt.ui;

class RefreshRunnable implements Runnable {
    final GameQueryThread thread;
    private final boolean changed;

    RefreshRunnable(GameQueryThread thread, boolean changed) {
        this.thread = thread;
        this.changed = changed;
    }

    @Override
    public void run() {
        thread.tab.refreshGameList(this.changed);
    }
}
