/*
 * Handles the retry button: it forces a new game query and shows the loading view while hiding the
 * empty message and the grid.
 */
package com.lorlezo.gameopt.ui;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final GamesTab tab;
    RetryClickListener(GamesTab tab) {
        this.tab = tab;
    }

    @Override
    public void onClick(View v) {
        tab.loadGames(true);
        tab.queryView.setVisibility(View.VISIBLE);
        tab.noGameView.setVisibility(View.GONE);
        tab.gameList.setVisibility(View.GONE);
    }
}
