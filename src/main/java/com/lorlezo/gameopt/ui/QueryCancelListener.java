/*
 * Negative button of the query-failed prompt: abandons the check and returns the checker to idle
 * through reset.
 */
package com.lorlezo.gameopt.ui;

import android.content.DialogInterface;

class QueryCancelListener implements DialogInterface.OnClickListener
{

    final UpdateChecker owner;

    QueryCancelListener(UpdateChecker owner)
    {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        owner.reset();
    }
}
