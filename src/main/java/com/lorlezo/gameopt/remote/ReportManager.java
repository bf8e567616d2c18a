package com.lorlezo.gameopt.remote;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Queues report payloads and sends them in batches. Each try syncs the time with the server on a
 * fresh ServerSync, stamps the queued payloads with host time and submits them; payloads of a failed
 * try stay queued for the next report.
 */
public class ReportManager implements SyncListener {
	private static ReportManager instance = new ReportManager();

	private boolean initialized = false;
	private final LinkedList<ReportPayload> pending = new LinkedList<ReportPayload>();
	private ServerSync sync = null;

	private ReportManager() {
	}

	public static ReportManager getInstance() {
		return instance;
	}

	/**
	 * Only the first call has any effect.
	 */
	public synchronized void init(Context context) {
		if (initialized) {
			return;
		}
		initialized = true;
		ReportPayload.initAppInfo(context);
		Signer.init(context);
		startSync();
	}

	public synchronized void report(ReportPayload payload) {
		payload.setBaseTime(System.currentTimeMillis());
		pending.add(payload);
		startSync();
	}

	/**
	 * Starts a try unless one is running; that one sends what is queued now.
	 */
	private void startSync() {
		if (sync == null) {
			sync = new ServerSync();
			sync.startSync(this);
		}
	}

	@Override
	public void onSyncResult(boolean success, long srvTime) {
		long lclTime = System.currentTimeMillis();
		List<ReportPayload> batch;
		synchronized (this) {
			batch = new ArrayList<ReportPayload>(pending);
		}

		boolean sent = false;
		if (success && !batch.isEmpty()) {
			List<ReportEntry> entries = new ArrayList<ReportEntry>();
			for (ReportPayload payload : batch) {
				payload.syncHostTime(srvTime, lclTime);
				ReportEntry entry = new ReportEntry();
				entry.time = payload.getHostTime();
				entry.text = payload.toJsonString();
				entries.add(entry);
			}
			sent = sync.submitReport(entries);
		}

		synchronized (this) {
			if (sent) {
				pending.removeAll(batch);
			}
			sync = null;
			// Payloads queued during a try, after its batch was taken, go out in a new one.
			if (pending.size() > (sent ? 0 : batch.size())) {
				startSync();
			}
		}
	}
}
