/*
 * Opens the context menu of the activity's tab container when the bound view is clicked.
 */
package com.lorlezo.gameopt.ui;

import android.view.View;

class ShowMenuClickListener implements View.OnClickListener {
    final MainActivity activity;

    ShowMenuClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.tabContainer.showContextMenu();
    }
}
