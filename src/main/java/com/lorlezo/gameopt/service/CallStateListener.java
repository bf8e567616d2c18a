/*
 * Listens to call state for PhoneService. When a call rings, it silences the ringer, asks the
 * telephony interface to end the call, and if that succeeds reports the number to the service. It
 * then restores the earlier ringer mode. All other states are ignored.
 */
package com.lorlezo.gameopt.service;

import android.media.AudioManager;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

class CallStateListener extends PhoneStateListener {

	final PhoneService service;
	
	CallStateListener(PhoneService service) {
		this.service = service;
	}
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		Log.v("TAG", "onCallStateChanged state=" + state);
		switch(state) {
		case TelephonyManager.CALL_STATE_RINGING:  
			try { 
				AudioManager audioManager = (AudioManager)service.getSystemService(android.content.Context.AUDIO_SERVICE); 
           
				// The mode is saved before silencing so the finally block can restore it even when
				// endCall throws.
				int ringerMode = audioManager.getRingerMode();
				//静音设置  
				audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				try { 
					// The call is recorded as blocked only when endCall reports success.
					if (service.telephony.endCall()) { 
						service.endCall(incomingNumber); 
					} 
				} catch (RemoteException e) { 
					e.printStackTrace();
					// The toast uses the service's stored application context, which is set in
					// PhoneService.onCreate.
					Toast.makeText(service.context, "endCall, Exception: " + e + ", Number: " + incomingNumber, Toast.LENGTH_LONG).show();
				} finally {
					//恢复原来的响铃模式  
					audioManager.setRingerMode(ringerMode); 
				}
			} catch(Exception e) {
				// Any failure, including a null telephony, is only logged; the ringer mode is back.
				Log.e("Exception", "Exception: " + e);
			}
    break;

		default:
			break;
    }
	}
}
