/*
 * Sticky service that handles incoming calls. On creation it fetches the ITelephony interface by
 * reflection on TelephonyManager's getITelephony method. It then registers a CallStateListener for
 * call-state changes and unregisters it on destroy. endCall forwards a blocked number to
 * BlockManager.
 */
package com.lorlezo.gameopt.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.lorlezo.gameopt.block.BlockManager;

import java.lang.reflect.Method;

public class PhoneService extends Service {
	Context context = null;
	
	private CallStateListener callListener = null;
	/**
	 * This stays null if the reflective lookup fails; the listener's outer catch then logs the
	 * resulting exception on each ring.
	 */
	ITelephony telephony = null;
	
	private static ITelephony getITelephony(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Service.TELEPHONY_SERVICE);

		Class<TelephonyManager> c = TelephonyManager.class;
		Method getITelephonyMethod = null;
		
		try {
			// If this lookup fails, the method stays null and the invoke below throws, which the
			// catch there swallows, so null is returned.
			getITelephonyMethod = c.getDeclaredMethod("getITelephony", (Class[])null);
			getITelephonyMethod.setAccessible(true);
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}

		ITelephony telephony = null;
		try {
			telephony = (ITelephony)getITelephonyMethod.invoke(telephonyManager, (Object[])null);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		return telephony;		
	}
	
	/**
	 * CallStateListener calls this only after the telephony interface reports the call ended.
	 */
	void endCall(String incomingNumber) {		
		BlockManager.getInstance().notifyCallBlocked(incomingNumber);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return Service.START_STICKY;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		context = this.getApplicationContext();
		// The telephony interface is fetched before the listener is registered, so the first ring
		// can already use it.
		telephony = getITelephony(context);

		callListener = new CallStateListener(this);
		TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(callListener,PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		// LISTEN_NONE unregisters the same listener instance that was registered in onCreate.
		tm.listen(callListener,PhoneStateListener.LISTEN_NONE);
	}
}
