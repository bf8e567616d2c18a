/*
 * Toggles the network option the same way, and ApplyOptionsRunnable later reads the saved value to
 * decide whether to turn off Wi-Fi and mobile data.
 */
package com.lorlezo.gameopt.ui;

import android.view.View;

import com.lorlezo.gameopt.whitelist.OptPreferences;

class NetClickListener implements View.OnClickListener {
    final GamesTab tab;

    NetClickListener(GamesTab tab) {
        this.tab = tab;
    }

    @Override
    public void onClick(View v) {
        boolean check = (boolean) tab.netLine.getTag();
        tab.netLine.setTag(!check);
        tab.updateCheckState(tab.netLine, !check);

        OptPreferences.getInstance().setSoNet(!check);
    }
}
