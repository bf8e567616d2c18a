package com.lorlezo.gameopt.ui;

class RefreshRunnable implements Runnable {
    final SettingsCheckThread thread;
    private final boolean changed;

    RefreshRunnable(SettingsCheckThread thread, boolean changed) {
        this.thread = thread;
        this.changed = changed;
    }

    @Override
    public void run() {
        // Runs on the handler's thread so the list views can change.
        thread.tab.refreshGameList(this.changed);
    }
}
