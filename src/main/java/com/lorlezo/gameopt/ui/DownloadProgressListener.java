/*
 * Forwards download callbacks as messages to the checker's handler. A level of -1 becomes
 * MSG_DOWNLOAD_FAILED, and each state change becomes MSG_DOWNLOAD_PROGRESS with the state in arg1,
 * which the handler passes to setProgress.
 */
package com.lorlezo.gameopt.ui;

import android.os.Message;

import com.lorlezo.gameopt.device.LevelListener;

class DownloadProgressListener implements LevelListener
{
    final DownloadThread owner;

    DownloadProgressListener(DownloadThread owner)
    {
        this.owner = owner;
    }

    public void onLevelChanged(int level)
    {
        // Any level other than -1 is ignored.
        if (level == -1)
        {
            Message msg = new Message();
            msg.what = UpdateChecker.MSG_DOWNLOAD_FAILED;
            owner.owner.handler.sendMessage(msg);
        }

    }

    public void onStateChanged(int state)
    {
        Message msg = new Message();
        msg.what = UpdateChecker.MSG_DOWNLOAD_PROGRESS;
        msg.arg1 = state;
        owner.owner.handler.sendMessage(msg);
    }

}
