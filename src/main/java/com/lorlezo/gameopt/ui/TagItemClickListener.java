/*
 * Switches tabs on click, using the clicked view's tag as the tab index.
 */
package com.lorlezo.gameopt.ui;

import android.util.Log;
import android.view.View;

class TagItemClickListener implements View.OnClickListener {
    final MainActivity activity;

    TagItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The tag must be an Integer, and the index is also logged at error level.
        int nIndex = (int) v.getTag();
        activity.selectTab(nIndex);
        Log.e("onClick", "" + nIndex);
    }
}
