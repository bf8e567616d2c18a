/*
 * Positive button of the download-failed prompt: calls startDownload again, which launches a fresh
 * DownloadThread unless the flow was cancelled.
 */
package com.lorlezo.gameopt.ui;

import android.content.DialogInterface;

class RetryDownloadListener implements DialogInterface.OnClickListener
{
    final UpdateChecker owner;

    RetryDownloadListener(UpdateChecker owner)
    {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        owner.startDownload();
    }
}
