/*
 * Negative button of the update prompt: declines the update and returns the checker to idle
 * through reset.
 */
package com.lorlezo.gameopt.ui;

import android.content.DialogInterface;

class UpdateDismissListener implements DialogInterface.OnClickListener
{
    final UpdateChecker owner;

    UpdateDismissListener(UpdateChecker owner)
    {
        this.owner = owner;

    }

    public void onClick(DialogInterface dialog, int which)
    {
        owner.reset();
    }
}
