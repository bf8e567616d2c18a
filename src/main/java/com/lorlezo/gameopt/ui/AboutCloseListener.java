/*
 * Closes the owning about dialog when its button is clicked, by dismissing that dialog.
 */
package com.lorlezo.gameopt.ui;

import android.view.View;

class AboutCloseListener implements View.OnClickListener
{
    final AboutDialog owner;

    AboutCloseListener(AboutDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        owner.dismiss();

    }
}
