/*
 * Talks to the remote service: fetches the server clock, runs that fetch once on a background
 * thread, and uploads batches of report entries signed through Signer.
 */
package com.lorlezo.gameopt.remote;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.lorlezo.gameopt.device.HttpClient;
import com.lorlezo.gameopt.device.HttpResult;

public class ServerSync {
	private SyncThread syncThread = new SyncThread(this);

	static long fetchServerTime() {
		long srvTime = 0;
		
		String strURL = "http://api.vendor.example/register/app/" + Signer.getEncodedGuid();
		strURL += "/" + Signer.getSignKey();
		HttpResult hr = HttpClient.get(strURL);
		if (hr == null || hr.success == false) {
			return srvTime;
		}
		
		try {
			JSONObject jobj = new JSONObject(hr.body);
			if (jobj.getInt("errorcode") == 200) {
				srvTime = jobj.getLong("srvtime");
				// Values of 100 or less count as invalid, the same threshold SyncThread uses for
				// success.
				if (srvTime <= 100) {
					srvTime = 0;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return srvTime;
	}
	
	public void startSync(SyncListener l) {
		// The thread can start only once; after that, any further call does nothing.
		if (syncThread.listener != null || syncThread.isAlive()) {
			return;
		}

		syncThread.listener = l;
		syncThread.start();
	}
	
	public boolean submitReport(List<ReportEntry> batch) {
		// Joins each entry's text as an element of a JSON array, so two entries give "[a,b]"; the
		// signature covers this exact string.
		String postData = "[";
		Iterator<ReportEntry> iter = batch.iterator();
		while (iter.hasNext()) {
			ReportEntry entry = iter.next();
			postData += entry.text;
			if (iter.hasNext()) {
				postData += ",";
			}
		}
		
		postData += "]";
		String signVal = Signer.signData(postData);
		
		String strURL = "http://api.vendor.example/report/app/" + Signer.getEncodedGuid();
		strURL += "/" + signVal;
		HttpResult hr = HttpClient.post(strURL, postData, true);
		if (hr.success == false) {
			return false;
		}
		
		// Success requires the body to equal this fixed string, ignoring case.
		return hr.body.equalsIgnoreCase("ef73e08968ba27fcb36b4a09aec7970c48936952");
	}
}
