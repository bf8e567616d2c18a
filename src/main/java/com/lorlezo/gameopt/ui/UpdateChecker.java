/*
 * Runs the in-app update flow across two worker threads and one Handler. checkForUpdate starts
 * UpdateQueryThread, whose result message makes UpdateHandler show an already-latest, retry or
 * update prompt. Confirming the update starts DownloadThread, whose progress and outcome come back
 * the same way and end in a signature check and an install intent. The instance fields are shared
 * with those threads and the dialog listeners, and reset clears them back to idle. The static
 * cancelled flag, set when any of these dialogs is cancelled, makes the threads and the handler
 * reset instead of going on.
 */
package com.lorlezo.gameopt.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.lorlezo.gameopt.remote.UpdateInfo;

import java.util.Arrays;

public class UpdateChecker
{
    /**
     * static fields -----------------------------
     */
    static boolean cancelled = false;
    /**
     * msg.what codes shared by the worker threads and UpdateHandler; each value must stay
     * distinct.
     */
    static int MSG_ALREADY_LATEST = 0;
    static int MSG_QUERY_FAILED = 1;
    static int MSG_HAS_UPDATE = 2;
    static int MSG_DOWNLOAD_FAILED = 3;
    static int MSG_DOWNLOAD_COMPLETE = 4;
    static int MSG_DOWNLOAD_PROGRESS = 5;

    /**
     * instance fields ------------------------------
     */
    UpdateHandler handler = null;
    Context context = null;
    /**
     * A non-null queryThread, downloadThread or progressDialog marks a flow in progress, and
     * checkForUpdate starts nothing while any of them is set.
     */
    Thread queryThread = null;
    private Thread downloadThread = null;
    /**
     * Written by DownloadThread; null there means the download failed.
     */
    String apkPath = "";
    UpdateInfo remoteInfo = null;
    ProgressDialog progressDialog = null;
    /**
     * false for a silent check: no query progress dialog, no already-latest dialog, and a failed
     * query just resets.
     */
    private boolean showDialogs = false;

    public static void showConfirmDialog(Context context, String title, String message,
            DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("确定", okListener);
        builder.setNegativeButton("取消", cancelListener);
        // Cancelling only sets the static flag; the reset happens where a thread or the handler
        // next checks it.
        builder.setOnCancelListener(new UpdateDialogCancelListener());
        builder.create().show();
    }

    /**
     * Returns to idle. Dropping the handler makes the next checkForUpdate create a fresh one;
     * threads that are still running are only forgotten, not interrupted.
     */
    final void reset()
    {
        handler = null;
        queryThread = null;
        downloadThread = null;
        remoteInfo = null;
        if (progressDialog != null)
        {
        	progressDialog.dismiss();
        }
        progressDialog = null;
    }

    final void startDownload()
    {
        // Cleared first so a cancelled retry leaves no stale thread reference.
        downloadThread = null;

        if (cancelled)
        {
            reset();
        }
        else
        {
            downloadThread = new DownloadThread(this);
            downloadThread.start();
        }
    }

    /**
     * Ends with reset whether or not the dialog is shown.
     */
    public void showAlreadyLatestDialog()
    {
        if (showDialogs)
        {
	        AlertDialog.Builder builder = new AlertDialog.Builder(context);
	        builder.setTitle("手机游戏大师");
	        
	        String message = "您已经安装了手机游戏大师的最新版本";
	        
	        try
	        {
	        	PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        	// The colon and version are appended only if the package lookup succeeds; on
	        	// failure the message ends at the base text.
	        	message += "：";
	        	message += info.versionName;
	        	
	        }
	        catch (PackageManager.NameNotFoundException e)
	        {
				e.printStackTrace();
			}
	        
	        builder.setMessage(message);
	        builder.setPositiveButton("确定", null);
	        builder.create().show();	        
        }
        
        reset();
    }

    public void setProgress(int progress)
    {
    	// Called with the arg1 of MSG_DOWNLOAD_PROGRESS; progressDialog must be non-null, which
    	// DownloadStartListener ensures before the download starts.
    	progressDialog.setProgress(progress);
    }

    public void setContext(Context context)
    {
        cancelled = false;
        this.context = context;
    }

    public void checkForUpdate(boolean showDialogs)
    {
    	this.showDialogs = showDialogs;
        // showDialogs and cancelled are updated even when the guard below then starts nothing.
        cancelled = false;

        if (queryThread == null && downloadThread == null && progressDialog == null)
        {
            if (handler == null)
            {
                handler = new UpdateHandler();
                handler.setOwner(this);
            }

            if (showDialogs)
            {
	            progressDialog = new ProgressDialog(context);
	            
	            progressDialog.setOnCancelListener(new UpdateCheckCancelListener(this));
	            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	            progressDialog.setMessage("正在查询是否有更新...");
	            // Indeterminate, because the query reports no measurable progress.
	            progressDialog.setIndeterminate(true);
	
	            progressDialog.show();
            }
            
            queryThread = new UpdateQueryThread(this);
            queryThread.start();
        }
    }

    public void showUpdateDialog()
    {

        // remoteInfo is non-null here, since MSG_HAS_UPDATE is sent only for a non-null, available
        // result.
        String message = "发现服务器有新版本，确认要升级吗？\r\n" + remoteInfo.description;

        showConfirmDialog(context, "更新提示", message, new DownloadStartListener(this), new UpdateDismissListener(this));
    }

    public void showDownloadFailedDialog()
    {
        showConfirmDialog(context, "更新提示", "下载失败，需要重试吗？", new RetryDownloadListener(this), new UpdateCancelListener(this));
    }

    /**
     * Accepts the archive only if it declares this app's package name and its signature array
     * equals the installed app's, element by element in order. An unreadable archive, missing
     * signatures or a lookup failure all give false.
     */
    private boolean isSignedLikeSelf(String path)
    {
        try
        {
            PackageManager manager = context.getPackageManager();
            PackageInfo archive = manager.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName))
            {
                return false;
            }
            PackageInfo self = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return self.signatures != null && Arrays.equals(self.signatures, archive.signatures);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    public void installApk()
    {
        // A signature or package mismatch is handled like a failed download, with a retry prompt.
        if (!isSignedLikeSelf(apkPath))
        {
            showDownloadFailedDialog();
            return;
        }

        // Reset before handing off to the installer, so the checker is idle when the user returns.
        reset();

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Opens the downloaded path as a file URI with the package-archive MIME type.
        intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public void showQueryFailedDialog()
    {
    	// On a silent check, a failed query returns to idle without telling the user.
    	if (!showDialogs)
    	{
    		reset();
    	}
    	else
    	{
	    	if (progressDialog != null)
	    	{
	    		// The query progress dialog stays open behind the retry prompt, with its progress
	    		// set back to 0.
	    		progressDialog.setProgress(0);
	    	}
	        showConfirmDialog(context, "更新提示", "查询失败，需要重试吗？", new RetryQueryListener(this), new QueryCancelListener(this));
    	}
    }

}
