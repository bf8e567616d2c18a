/*
 * Positive button of the query-failed prompt: replaces queryThread with a new UpdateQueryThread
 * and starts it, reusing the existing handler and progress dialog.
 */
package com.lorlezo.gameopt.ui;

import android.content.DialogInterface;

class RetryQueryListener implements DialogInterface.OnClickListener
{
    final UpdateChecker owner;

    RetryQueryListener(UpdateChecker owner)
    {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        owner.queryThread = new UpdateQueryThread(owner);
        owner.queryThread.start();
    }
}
