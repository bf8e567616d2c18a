/*
 * Fills a context menu from R.menu.context_menu with the activity's inflater, whatever view and
 * menu info triggered it.
 */
package com.lorlezo.gameopt.ui;

import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.View;

import com.lorlezo.gameopt.R;

class ContextMenuListener implements View.OnCreateContextMenuListener {
    final MainActivity activity;

    ContextMenuListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        MenuInflater inflater = activity.getMenuInflater();
        // The items are added to the supplied menu each time the menu is created.
        inflater.inflate(R.menu.context_menu, contextMenu);
    }
}
