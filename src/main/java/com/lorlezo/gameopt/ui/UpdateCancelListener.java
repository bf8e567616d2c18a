/*
 * Negative button of the download-failed prompt: gives up on the update and returns the checker to
 * idle through reset.
 */
package com.lorlezo.gameopt.ui;

import android.content.DialogInterface;

class UpdateCancelListener implements DialogInterface.OnClickListener
{
    final UpdateChecker owner;

    UpdateCancelListener(UpdateChecker owner)
    {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        owner.reset();
    }
}
