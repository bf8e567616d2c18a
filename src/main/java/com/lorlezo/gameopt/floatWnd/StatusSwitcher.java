package com.lorlezo.gameopt.floatWnd;

import android.util.Log;

import com.lorlezo.gameopt.device.SystemSwitch;

/**
 * Cached switch states; the cpu, gpu and io flags record which features to turn back on when power
 * mode is left.
 */
public class StatusSwitcher {
	private boolean autoClearOn = true;
	private boolean boostOn = true;
	private boolean powerModeOn = true;
	
	private boolean cpuOn = true;
	private boolean gpuOn = true;
	private boolean ioOn = true;
	
	/**
	 * Must run before enablePowerMode(true), or leaving power mode restores the default states
	 * rather than the ones read here.
	 */
	public void loadStates() {
		autoClearOn = SystemSwitch.isWifiOrMobileDataEnabled();
		boostOn = SystemSwitch.isMuted();
		powerModeOn = isSystemOptimized();
		
		cpuOn = SystemSwitch.isMasterSyncEnabled();
		gpuOn = SystemSwitch.isGpsEnabled();
		ioOn = SystemSwitch.isBluetoothEnabled();
	}
	
	/**
	 * Any exception is only logged; switches already changed stay changed.
	 */
	public void enablePowerMode(boolean enabled) {
		try {
			if (enabled) {
				SystemSwitch.setMasterSync(false);
				SystemSwitch.setGpsEnabled(false);
				SystemSwitch.setBluetoothEnabled(false);
				
				SystemSwitch.setAutoBrightness(true);
			} else {
				// Only features recorded as on by loadStates are turned back on.
				if (cpuOn) {
					SystemSwitch.setMasterSync(true);
				}

				if (gpuOn) {
					SystemSwitch.setGpsEnabled(true);
				}

				if (ioOn) {
					SystemSwitch.setBluetoothEnabled(true);
				}
				
				SystemSwitch.setAutoBrightness(false);
			}
		} catch (Exception e) {
			Log.e("StatusSwitcher", "enablePowerMode, Exception: " + e);
		}
	}
	
	public boolean isAutoClearOn() {
		return autoClearOn;
	}
	
	public void toggleAutoClear() {
		autoClearOn = !autoClearOn;
		SystemSwitch.setWifiAndMobileData(autoClearOn);
	}
	
	public boolean isBoostOn() {
		return boostOn;
	}
	
	public void toggleBoost() {
		boostOn = !boostOn;
		SystemSwitch.setMuted(boostOn);
	}
	
	public boolean isPowerModeOn() {
		return powerModeOn;
	}
	
	/**
	 * Flips the flag first, then applies it to the system.
	 */
	public void togglePowerMode() {
		powerModeOn = !powerModeOn;
		enablePowerMode(powerModeOn);
	}
	
	public boolean isSystemOptimized() {
		return !SystemSwitch.isMasterSyncEnabled() && 
				!SystemSwitch.isGpsEnabled() && 
				!SystemSwitch.isBluetoothEnabled() &&
				SystemSwitch.isBrightnessAutoOrLow();
	}
}
