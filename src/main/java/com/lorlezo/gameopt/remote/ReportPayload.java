/*
 * Builds one report as a JSON object with action codes, an ordered list of data items and app and
 * host details. The host details are static: initAppInfo sets them once and every payload shares
 * them. It must run before serialization, or those fields stay null and JSONObject.put drops their
 * keys.
 */
package com.lorlezo.gameopt.remote;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lorlezo.gameopt.device.NetworkInfo;

public class ReportPayload {
	private static String appVersion = null;
	private static String hostIp = null;
	private static String hostName = null;
	private static String supplyId = null;

	//Base time of the payload
	private long baseTime = 0;

	//hostTime is baseTime plus the offset between server time and local time.
	private long hostTime = 0;
	
	private int action = 0;
	private int subaction = 0;
	
	private LinkedList<Object> data = new LinkedList<Object>();

	private JSONObject fillJson(JSONObject obj) {
		try {
			obj.put("action", action);
			obj.put("subaction", subaction);
			
			JSONArray info = new JSONArray();
			if (data != null) {
				int dataSize = data.size();
				for (int i = 0; i < dataSize; ++i) {
					info.put(data.get(i));
				}
			}
			obj.put("data", info);
			obj.put("appver", appVersion);
			obj.put("hostip", hostIp);
			obj.put("hosttime", hostTime);
			obj.put("hostname", hostName);
			obj.put("supplyid", supplyId);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return obj;
	}
	
	public static void initAppInfo(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			// The versionCode becomes text, and a failed lookup falls back to "0".
			appVersion = "" + packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			appVersion = "0";
		}
		
		// Takes the first two entries of getHostInfo as IP and name, so the array needs at least
		// two elements.
		String[] hostInfo = NetworkInfo.getHostInfo();
		hostIp = hostInfo[0];
		hostName = hostInfo[1];
		supplyId = "100100";
	}
	
	public long getHostTime() {
		return hostTime;
	}
	
	public ReportPayload addData(Object dataInfo) {
		data.add(dataInfo);
		return this;
	}
	
	public void setActionCodes(int act, int subAct) {
		this.action = act;
		this.subaction = subAct;
	}
	
	public void setBaseTime(long time) {
		baseTime = time;
	}
	
	/**
	 * Adds the server-minus-local offset to the base time; with base 1000, server 5000 and local
	 * 4800, hostTime is 1200. Call setBaseTime first, because a later change to the base is not
	 * picked up.
	 */
	public void syncHostTime(long srvTime, long lclTime) {
		long timeDelta = srvTime - lclTime;
		hostTime = baseTime + timeDelta;
	}
	
	public String toJsonString() {
		JSONObject obj = new JSONObject();
		fillJson(obj);
		return obj.toString();
	}
}
