/*
 * Starts the update download when the user confirms the update prompt. It replaces any existing
 * progress dialog with a horizontal one sized to the remote package size, then calls
 * startDownload.
 */
package com.lorlezo.gameopt.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;

class DownloadStartListener implements DialogInterface.OnClickListener
{
    final UpdateChecker owner;

    DownloadStartListener(UpdateChecker owner)
    {
        this.owner = owner;

    }

    public void onClick(DialogInterface dialog, int which)
    {
    	// Dismissed first so an earlier dialog does not stay on screen behind the new one.
    	if (owner.progressDialog != null)
    	{
    		owner.progressDialog.dismiss();
    	}
        owner.progressDialog = new ProgressDialog(owner.context);
        owner.progressDialog.setOnCancelListener(new DownloadCancelListener(this));
        owner.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        owner.progressDialog.setMessage("正在下载更新...");
        owner.progressDialog.show();
        // The size is cast to int for setMax; progress values later given to setProgress are shown
        // against this maximum.
        owner.progressDialog.setMax((int)owner.remoteInfo.size);

        owner.startDownload();
    }
}
