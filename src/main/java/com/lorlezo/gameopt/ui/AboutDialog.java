/*
 * Builds an alert dialog from the about layout, with the app name as title and a version line
 * filled from the installed package's versionName. Its OK button dismisses it through
 * AboutCloseListener.
 */
package com.lorlezo.gameopt.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorlezo.gameopt.R;

public class AboutDialog extends AlertDialog
{

    public AboutDialog(Context context)
    {
        super(context);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.about_dlg, null);
        TextView tvVersion = (TextView)view.findViewById(R.id.tvVersion);

        try
        {
            PackageManager manager = context.getPackageManager();
            // Flags 0 ask only for basic package info. If the lookup throws NameNotFoundException,
            // tvVersion keeps the text the layout gives it, and the dialog still opens.
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            if (info != null)
            {
                // versionName is substituted into the version_info format string.
                String s = context.getResources().getString(R.string.version_info, info.versionName);
                tvVersion.setText(s);
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e("AboutDialog", "failed to get self's version: " + e);
            e.printStackTrace();
        }

        setTitle(context.getResources().getString(R.string.app_name));

        Button btnOk = (Button)view.findViewById(R.id.btnOk);

        btnOk.setOnClickListener(new AboutCloseListener(this));

        // The inflated view is attached here, after its text and button listener are set.
        setView(view);
    }
    
}
