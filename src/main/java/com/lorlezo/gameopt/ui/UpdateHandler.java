/*
 * Receives every update-flow message and calls the matching UpdateChecker step on the handler's
 * looper thread: already latest, update available, query or download failure, completion, or
 * progress. When the shared cancelled flag is set, any message just resets the checker.
 */
package com.lorlezo.gameopt.ui;

import android.os.Handler;
import android.os.Message;

class UpdateHandler extends Handler
{
    private UpdateChecker owner = null;

    public void setOwner(UpdateChecker owner)
    {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Checked for each message, so after a cancel even late progress messages only trigger
        // reset.
        if (UpdateChecker.cancelled)
        {
            owner.reset();
        }
        else
        {
            if (msg.what == UpdateChecker.MSG_ALREADY_LATEST)
            {
                owner.showAlreadyLatestDialog();
            }
            else if (msg.what == UpdateChecker.MSG_HAS_UPDATE)
            {
                owner.showUpdateDialog();
            }
            else if (msg.what == UpdateChecker.MSG_QUERY_FAILED)
            {
                owner.showQueryFailedDialog();
            }
            else if (msg.what == UpdateChecker.MSG_DOWNLOAD_FAILED)
            {
                owner.showDownloadFailedDialog();
            }
            else if (msg.what == UpdateChecker.MSG_DOWNLOAD_COMPLETE)
            {
                owner.installApk();
            }
            else if (msg.what == UpdateChecker.MSG_DOWNLOAD_PROGRESS)
            {
                owner.setProgress(msg.arg1);
            }
            else
            {
                // Unknown codes fall through to the base Handler.
                super.handleMessage(msg);
            }
        }
    }
}
