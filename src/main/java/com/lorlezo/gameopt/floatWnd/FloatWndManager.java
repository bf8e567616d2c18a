/*
 * Singleton that owns the two floating windows and switches between them: showing the info window
 * hides the operation window, and showing the operation window detaches the info window. Each
 * window is inflated from its layout and attached on first use, then kept and reused. While no
 * operation window exists, showing the info window applies the stored mute and network preferences
 * directly through SystemSwitch, and hiding reverses them. setContext must be called before either
 * show method, because inflation and attachment use the stored context.
 */
package com.lorlezo.gameopt.floatWnd;

import android.content.Context;
import android.view.LayoutInflater;

import com.lorlezo.gameopt.R;
import com.lorlezo.gameopt.whitelist.OptPreferences;
import com.lorlezo.gameopt.device.SystemSwitch;

public class FloatWndManager {
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	static private FloatWndManager INSTANCE = new FloatWndManager();
	
	private Context context;
	private FloatOperationWnd operationWnd;
	private FloatInfoWnd infoWnd;
	
	private FloatWndManager() {
		this.context = null;
		this.operationWnd = null;
		this.infoWnd = null;
	}
	
	static public FloatWndManager getInstance() {
		return INSTANCE;
	}
	
	public void setContext(Context ctx) {
		context = ctx;
	}
	
	public FloatOperationWnd getOperationWnd() {
		return operationWnd;
	}
	
	public void showInfoWnd() {
		// No operation window yet, so the mute and network preferences are applied here; each
		// change is made only if the device is not already in the wanted state.
		if (operationWnd == null) {
			if (OptPreferences.getInstance().isSoMute() && !SystemSwitch.isMuted()) {
				SystemSwitch.setMuted(true);
			}
			
			if (OptPreferences.getInstance().isSoNet() && SystemSwitch.isWifiOrMobileDataEnabled()) {
				SystemSwitch.setWifiAndMobileData(false);
			}
		} else {
			operationWnd.setShown(false, context);
		}
		
		if (infoWnd == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// The layout's root view must be a FloatInfoWnd, or this cast throws
			// ClassCastException.
			infoWnd = (FloatInfoWnd) inflater.inflate(R.layout.float_info_wnd, null);
			infoWnd.attach(context);
		}
		
		infoWnd.setAttached(true);
	}
	
	public void showOperationWnd() {
		if (infoWnd != null) {
			infoWnd.setAttached(false);
		}
		
		if (operationWnd == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			operationWnd = (FloatOperationWnd) inflater.inflate(R.layout.float_operation_wnd, null);
			operationWnd.attach(context);
		}
		
		// The context is passed on every show, so setContext can change it between calls.
		operationWnd.setShown(true, context);
	}
	
	public void hideOperationWnd() {
		if (infoWnd != null) {
			infoWnd.setAttached(false);
		}
		
		if (operationWnd == null) {
			// Mirror of showInfoWnd: this only unmutes or re-enables data if the matching
			// preference is set and the device is still in the state the show step left it in.
			if (OptPreferences.getInstance().isSoMute() && SystemSwitch.isMuted()) {
				SystemSwitch.setMuted(false);
			}
			
			if (OptPreferences.getInstance().isSoNet() && !SystemSwitch.isWifiOrMobileDataEnabled()) {
				SystemSwitch.setWifiAndMobileData(true);
			}
		} else {
			// syncSettings runs before the window is hidden, so it acts while the window is still
			// shown.
			operationWnd.syncSettings();
			operationWnd.setShown(false, context);
		}
	}
}
