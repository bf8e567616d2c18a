/*
 * Sticky background service. Every start command first makes sure the workers exist, then runs the
 * command carried in the intent. FloatUIThread runs a looper, installs the handler and the
 * FloatStateTask, and starts CheckAppThread. AutoClearManager exists only while auto clear is on.
 * onDestroy stops auto clear, posts a quit message to the looper, and joins both threads.
 */
package com.lorlezo.gameopt.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.lorlezo.gameopt.crash.CrashHandler;
import com.lorlezo.gameopt.whitelist.GameDbManager;
import com.lorlezo.gameopt.whitelist.OptPreferences;
import com.lorlezo.gameopt.remote.ReportManager;
import com.lorlezo.gameopt.device.SystemSwitch;
import com.lorlezo.gameopt.device.ConfigLoader;
import com.lorlezo.gameopt.ui.GamesTab;

public class DemonService extends Service {
	/**
	 * LoopQuitHandler compares against this value to quit the float UI looper.
	 */
	static int MSG_QUIT = 1;
	
	private AutoClearManager autoClearManager;
	
	Handler handler;
	/**
	 * FloatStateTask reads this flag to decide whether to show the windows or hide them.
	 */
	boolean floatShown;
	private FloatUIThread floatUIThread;
	
	CheckAppThread checkAppThread;

	/**
	 * Created on the float UI thread, not in this class.
	 */
	FloatStateTask floatStateTask;
	
	public DemonService() {
		autoClearManager = null;
		
		handler = null;
		floatShown = false;
		
		floatUIThread = null;
		
		checkAppThread = null;
		
		floatStateTask = null;
	}
	
	private void deleteGame(String pkg) {
		// A null or empty package is ignored, so no delete is attempted.
		if (pkg == null || pkg.isEmpty()) return;
		
		GameDbManager.getInstance().deleteByPackage(pkg);
	}
	
	private void setAutoClear(boolean enabled) {
		if (enabled) {
			// A manager is built only when none exists, so repeated enables keep the one running
			// thread.
			if (autoClearManager == null) {
				autoClearManager = new AutoClearManager();
				autoClearManager.setContext(getApplicationContext());
				autoClearManager.setRunning(true);
			}
		} else {
			if (autoClearManager != null) {
				autoClearManager.setRunning(false);
				autoClearManager = null;
			}
		}
	}
	
	private void startWorkers() {
		// This runs on the first start and again whenever the check thread is not alive, so all of
		// these init calls can repeat.
		if (checkAppThread == null || !checkAppThread.isAlive()) {
			SystemSwitch.init(getApplicationContext());
			
			CrashHandler.getInstance().init(getApplicationContext());
			
			ReportManager.getInstance().init(getApplicationContext());
			
          OptPreferences.getInstance().init(this);
			

			ConfigLoader.init(getApplicationContext());
			
			GameDbManager.getInstance().init(getApplicationContext());

			
			if (floatUIThread == null) {
				floatUIThread = new FloatUIThread(this);
			}
			
			// The check thread is created and initialised here, but FloatUIThread starts it once
			// its handler exists.
			if (checkAppThread == null) {
				checkAppThread = new CheckAppThread(this);
				checkAppThread.init(getApplicationContext());
			}
			
			if (!floatUIThread.isAlive()) {
				floatUIThread.start();
			}
		}
	}
	
	private void requestGameQuery() {
		OptPreferences.getInstance().setAppChanged(true);
		GamesTab.sendNeedQueryGames(getApplicationContext());
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("DemonService", "onDestroy");
		setAutoClear(false);
		
		// The handler exists only after FloatUIThread has run. Quitting its looper lets
		// Looper.loop return, so the join below can finish.
		if (handler != null) {
			Log.d("DemonService", "MsgQuitLoop");
			Message quitMsg = new Message();
			quitMsg.what = MSG_QUIT;
			handler.sendMessage(quitMsg);
		}

		if (floatUIThread != null) {
			Log.d("DemonService", "mFloatUIThread.join");
			try {
				// This blocks the calling thread until the float UI thread leaves its loop.
				floatUIThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			floatUIThread = null;
		}
		
		if (checkAppThread != null) {
			Log.d("DemonService", "mCheckAppThread.join");
			try {
				checkAppThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			checkAppThread = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Workers and shared singletons are set up before the command is read, so preferences and
		// the game database are ready for the commands below.
		startWorkers();
		Log.d("DemonService", "Started");

		// The intent can be null when the system restarts a sticky service.
		if (intent != null) {
			String extraCmd = intent.getStringExtra(DemonCommands.EXTRA_CMD);
			if (extraCmd != null) {
				Log.d("DemonService", "extraCmd: " + extraCmd);

				if (extraCmd.equals(DemonCommands.CMD_ENABLE_AUTO_CLEAR)) {
					setAutoClear(true);
				} else if (extraCmd.equals(DemonCommands.CMD_DISABLE_AUTO_CLEAR)) {
					setAutoClear(false);
				} else if (extraCmd.equals(DemonCommands.CMD_QUERY_GAME)) {
					requestGameQuery();
				} else if (extraCmd.equals(DemonCommands.CMD_DELETE_GAME)) {
					String extraParam = intent.getStringExtra(DemonCommands.EXTRA_PARAM);
					deleteGame(extraParam);
				}
			}
		}
		
		// START_STICKY asks the system to recreate the service after it is killed.
		return Service.START_STICKY;
	}
}
