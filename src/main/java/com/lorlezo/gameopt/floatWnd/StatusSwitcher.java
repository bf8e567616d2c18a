/*
 * Keeps cached network, mute and power-mode flags that the UI reads, and each toggle flips its
 * flag and writes the new state to the device through SystemSwitch. Power mode turns sync, GPS and
 * Bluetooth off and auto brightness on. Leaving power mode turns back on only the features that
 * were on at the last loadStates, so loadStates should run before togglePowerMode.
 */
package com.lorlezo.gameopt.floatWnd;

import android.util.Log;

import com.lorlezo.gameopt.device.SystemSwitch;

/**
 * Cached switch states; the sync, GPS and Bluetooth flags record which features to turn back on when
 * power mode is left.
 */
public class StatusSwitcher {
	/**
	 * All flags default to true until loadStates reads the real device state.
	 */
	private boolean networkOn = true;
	private boolean muteOn = true;
	private boolean powerModeOn = true;
	
	private boolean syncOn = true;
	private boolean gpsOn = true;
	private boolean bluetoothOn = true;
	
	public void loadStates() {
		networkOn = SystemSwitch.isWifiOrMobileDataEnabled();
		muteOn = SystemSwitch.isMuted();
		// Power mode is not stored anywhere; it is inferred from whether the device currently
		// looks optimized.
		powerModeOn = isSystemOptimized();
		
		syncOn = SystemSwitch.isMasterSyncEnabled();
		gpsOn = SystemSwitch.isGpsEnabled();
		bluetoothOn = SystemSwitch.isBluetoothEnabled();
	}
	
	public void enablePowerMode(boolean enabled) {
		// An exception from any SystemSwitch call is logged, and the calls after it in the
		// sequence are skipped.
		try {
			if (enabled) {
				SystemSwitch.setMasterSync(false);
				SystemSwitch.setGpsEnabled(false);
				SystemSwitch.setBluetoothEnabled(false);
				
				SystemSwitch.setAutoBrightness(true);
			} else {
				// The saved flags are not cleared here, so leaving power mode twice restores the
				// same features twice.
				if (syncOn) {
					SystemSwitch.setMasterSync(true);
				}

				if (gpsOn) {
					SystemSwitch.setGpsEnabled(true);
				}

				if (bluetoothOn) {
					SystemSwitch.setBluetoothEnabled(true);
				}
				
				SystemSwitch.setAutoBrightness(false);
			}
		} catch (Exception e) {
			Log.e("StatusSwitcher", "enablePowerMode, Exception: " + e);
		}
	}
	
	public boolean isNetworkOn() {
		return networkOn;
	}
	
	/**
	 * The new state comes from flipping the cached flag, not from re-reading the device, so a
	 * change made elsewhere since loadStates is not seen.
	 */
	public void toggleNetwork() {
		networkOn = !networkOn;
		SystemSwitch.setWifiAndMobileData(networkOn);
	}
	
	public boolean isMuteOn() {
		return muteOn;
	}
	
	public void toggleMute() {
		muteOn = !muteOn;
		SystemSwitch.setMuted(muteOn);
	}
	
	public boolean isPowerModeOn() {
		return powerModeOn;
	}
	
	public void togglePowerMode() {
		powerModeOn = !powerModeOn;
		enablePowerMode(powerModeOn);
	}
	
	/**
	 * Counts as optimized only when sync, GPS and Bluetooth are all off and brightness is auto or
	 * low; one feature left on makes this false.
	 */
	public boolean isSystemOptimized() {
		return !SystemSwitch.isMasterSyncEnabled() && 
				!SystemSwitch.isGpsEnabled() && 
				!SystemSwitch.isBluetoothEnabled() &&
				SystemSwitch.isBrightnessAutoOrLow();
	}
}
