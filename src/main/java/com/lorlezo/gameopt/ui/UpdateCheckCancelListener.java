/*
 * Cancelling the query progress dialog sets the shared cancelled flag; the query thread or the
 * handler then resets the checker when it sees the flag.
 */
package com.lorlezo.gameopt.ui;

import android.content.DialogInterface;

class UpdateCheckCancelListener implements DialogInterface.OnCancelListener
{
    final UpdateChecker owner;

    UpdateCheckCancelListener(UpdateChecker owner)
    {
        this.owner = owner;
    }

    public void onCancel(DialogInterface dialog)
    {
        UpdateChecker.cancelled = true;
    }

}
