/*
 * Posted by OptTipRunnable 2000 ms after the tip appears, this applies the saved mute and network
 * options, launches the selected game, reports the launch and stops the rotation animation.
 */
package com.lorlezo.gameopt.ui;

import com.lorlezo.gameopt.model.GameInfo;
import com.lorlezo.gameopt.device.ProcessUtil;
import com.lorlezo.gameopt.device.SystemSwitch;
import com.lorlezo.gameopt.remote.ReportManager;
import com.lorlezo.gameopt.whitelist.OptPreferences;

class ApplyOptionsRunnable implements Runnable {
    final OptTipRunnable tipTask;

    ApplyOptionsRunnable(OptTipRunnable tipTask) {
        this.tipTask = tipTask;
    }

    @Override
    public void run() {
        boolean mute = OptPreferences.getInstance().isSoMute();
        boolean muted = SystemSwitch.isMuted();
        // Mutes only when the preference is on and the device is not already muted.
        if (mute && !muted) {
            SystemSwitch.setMuted(true);
        }

        boolean net = OptPreferences.getInstance().isSoNet();
        boolean netEnabled = SystemSwitch.isWifiOrMobileDataEnabled();
        // When the preference is on and either Wi-Fi or mobile data is on, both are switched off
        // before the launch.
        if (net && netEnabled) {
            SystemSwitch.setWifiAndMobileData(false);
        }

        // The tag of gameNameText must hold the selected GameInfo.
        GameInfo gameInfo = (GameInfo) tipTask.tab.gameNameText.getTag();
        ProcessUtil.launchApp(tipTask.tab.context, gameInfo.packageName);
        ReportManager.getInstance().reportEvent(gameInfo, tipTask.tab.clearedMega);
        if (!tipTask.tab.rotateAnimation.hasEnded() || tipTask.tab.rotateAnimation.hasStarted()) {
            tipTask.tab.rotateAnimation.cancel();
        }
    }
}
