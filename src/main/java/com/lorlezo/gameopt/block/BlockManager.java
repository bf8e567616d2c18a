package com.lorlezo.gameopt.block;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;

import com.lorlezo.gameopt.service.PhoneService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SMS and call blocking: the switches, the counts of blocked items and the listeners told of each.
 */
public class BlockManager {
	private static BlockManager instance = new BlockManager();

	private final List<BlockListener> listeners = new CopyOnWriteArrayList<BlockListener>();
	private SmsBlockReceiver smsReceiver = null;
	private volatile boolean smsBlocking = false;
	private int blockedSmsCount = 0;
	private int blockedCallCount = 0;

	private BlockManager() {
	}

	public static BlockManager getInstance() {
		return instance;
	}

	public void addListener(BlockListener listener) {
		listeners.add(listener);
	}

	/**
	 * PhoneService ends ringing calls for as long as it runs.
	 */
	public void setPhoneBlocking(Context context, boolean enabled) {
		Intent intent = new Intent(context, PhoneService.class);
		if (enabled) {
			context.startService(intent);
		} else {
			context.stopService(intent);
		}
	}

	public void setSmsBlocking(Context context, boolean enabled) {
		smsBlocking = enabled;
		if (enabled && smsReceiver == null) {
			smsReceiver = new SmsBlockReceiver(this);
			IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
			filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
			context.getApplicationContext().registerReceiver(smsReceiver, filter);
		}
	}

	boolean isSmsBlocking() {
		return smsBlocking;
	}

	void notifySmsBlocked() {
		int count;
		synchronized (this) {
			count = ++blockedSmsCount;
		}
		for (BlockListener listener : listeners) {
			listener.onSmsBlocked(count);
		}
	}

	public void notifyCallBlocked(String phoneNumber) {
		synchronized (this) {
			blockedCallCount++;
		}
		for (BlockListener listener : listeners) {
			listener.onCallBlocked(phoneNumber);
		}
	}

	public synchronized int getBlockedSmsCount() {
		return blockedSmsCount;
	}

	public synchronized int getBlockedCallCount() {
		return blockedCallCount;
	}
}
