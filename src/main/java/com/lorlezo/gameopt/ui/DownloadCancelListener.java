/*
 * When the download progress dialog is cancelled, sets the shared UpdateChecker.cancelled flag,
 * which DownloadThread and UpdateHandler check before resetting the checker.
 */
package com.lorlezo.gameopt.ui;

import android.content.DialogInterface;

class DownloadCancelListener implements DialogInterface.OnCancelListener
{
    final DownloadStartListener owner;

    DownloadCancelListener(DownloadStartListener owner)
    {
        this.owner = owner;
    }

    public void onCancel(DialogInterface dialog)
    {
        UpdateChecker.cancelled = true;
    }

}
