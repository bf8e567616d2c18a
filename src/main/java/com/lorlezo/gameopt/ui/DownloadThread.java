/*
 * Background thread that downloads the update described by remoteInfo, stores the resulting path
 * in apkPath, and reports the outcome to the checker's handler. A cancel during the download
 * resets the checker without sending anything. A null path sends MSG_DOWNLOAD_FAILED; otherwise
 * MSG_DOWNLOAD_COMPLETE makes the handler call installApk.
 */
package com.lorlezo.gameopt.ui;

import android.os.Message;

import com.lorlezo.gameopt.net.UpdateClient;

class DownloadThread extends Thread
{
    final UpdateChecker owner;

    DownloadThread(UpdateChecker owner)
    {
        super();
        this.owner = owner;
    }

    public void run()
    {
        owner.apkPath = UpdateClient.downloadUpdate(owner.remoteInfo, owner.context.getApplicationContext(), new DownloadProgressListener(this));

        if (UpdateChecker.cancelled)
        {
            owner.reset();
        }
        else if (owner.apkPath == null)
        {
            Message msg = new Message();
            msg.what = UpdateChecker.MSG_DOWNLOAD_FAILED;
            owner.handler.sendMessage(msg);

        }
        else
        {
            Message msg = new Message();
            msg.what = UpdateChecker.MSG_DOWNLOAD_COMPLETE;
            owner.handler.sendMessage(msg);
        }
    }
}
