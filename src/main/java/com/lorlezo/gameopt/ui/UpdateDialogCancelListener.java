/*
 * Marks the shared update flow cancelled when a confirm dialog built by showConfirmDialog is
 * cancelled.
 */
package com.lorlezo.gameopt.ui;

import android.content.DialogInterface;

class UpdateDialogCancelListener implements DialogInterface.OnCancelListener
{
    @Override
    public void onCancel(DialogInterface dialog)
    {
        UpdateChecker.cancelled = true;
    }
}
