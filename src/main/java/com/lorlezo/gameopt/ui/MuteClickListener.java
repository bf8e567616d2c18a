/*
 * Toggles the mute option: it flips the boolean kept in the line's tag, redraws the check icon and
 * background, and saves the new value to OptPreferences.
 */
package com.lorlezo.gameopt.ui;

import android.view.View;

import com.lorlezo.gameopt.whitelist.OptPreferences;

class MuteClickListener implements View.OnClickListener {
    final GamesTab tab;

    MuteClickListener(GamesTab tab) {
        this.tab = tab;
    }

    @Override
    public void onClick(View v) {
        boolean check = (boolean) tab.muteLine.getTag();
        tab.muteLine.setTag(!check);
        tab.updateCheckState(tab.muteLine, !check);

        OptPreferences.getInstance().setSoMute(!check);
    }
}
