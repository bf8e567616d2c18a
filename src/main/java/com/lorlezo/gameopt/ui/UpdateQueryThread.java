/*
 * Background thread that asks UpdateClient for update info, stores it in remoteInfo and reports to
 * the handler. A null or unavailable result counts as a query failure, updateType -1 means already
 * latest, and any other updateType means an update exists. A cancel during the query resets the
 * checker instead of sending a message.
 */
package com.lorlezo.gameopt.ui;

import android.os.Message;

import com.lorlezo.gameopt.net.UpdateClient;

class UpdateQueryThread extends Thread
{
    final UpdateChecker owner;

    UpdateQueryThread(UpdateChecker owner)
    {
        super();
        this.owner = owner;
    }

    public void run()
    {
        owner.remoteInfo = UpdateClient.checkUpdate(owner.context);
        if (UpdateChecker.cancelled)
        {
            owner.reset();
        }
        else
        {

            Message msg = new Message();
            if (owner.remoteInfo == null || !owner.remoteInfo.available)
            {
                msg.what = UpdateChecker.MSG_QUERY_FAILED;
            }
            else
            {
                if (owner.remoteInfo.updateType != -1)
                {
                    msg.what = UpdateChecker.MSG_HAS_UPDATE;
                }
                else
                {
                    msg.what = UpdateChecker.MSG_ALREADY_LATEST;
                }
            }

            owner.handler.sendMessage(msg);
        }
    }
}
