package com.lorlezo.gameopt.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.lorlezo.gameopt.device.AppUtil;
import com.lorlezo.gameopt.device.FileUtil;
import com.lorlezo.gameopt.device.HttpClient;
import com.lorlezo.gameopt.device.HttpResult;
import com.lorlezo.gameopt.device.LevelListener;
import com.lorlezo.gameopt.remote.Checksum;
import com.lorlezo.gameopt.remote.UpdateInfo;

public class UpdateClient {
	public static UpdateInfo checkUpdate(Context context) {
		UpdateInfo result = null;
		
		JSONObject uriReq = buildUpdateRequest(context);
		if (uriReq == null) {
			Log.e("UpdateTask", "failed to getRequest");
			return result;
		}

		DispatchResult dispResult = DispatchClient.fetchDispatch(uriReq.toString());
		if (dispResult != null && dispResult.success) {
			if (dispResult.errorCode != 200) {
				result = new UpdateInfo();
				result.available = true;
			}
			else {
				//Get updatexml.
				HttpResult hr = HttpClient.get(dispResult.data);
				if (hr.success) {
					boolean verifyResult = Checksum.verifyDigest(hr.body, dispResult.hashValue, dispResult.hashType);
					if (verifyResult) {
						result = parseUpdateXml(hr.body);
					}
				}
			}
		}
		
		return result;
	}

	private static UpdateInfo parseUpdateXml(String updatexml) {
		UpdateInfo updateinfo = new UpdateInfo();

		updateinfo.description = "";
		XmlPullParser parser = Xml.newPullParser();
		ByteArrayInputStream bais = null;
		try {
			bais = new ByteArrayInputStream(updatexml.getBytes());
			parser.setInput(bais, "UTF-8");
	
			boolean isDescription = false;
			String shaHash = null;
			String md5Hash = null;
			String hashType = null;
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						Log.d("UpdateTask", "Name: " + name);
						if (name.equals("version")) {
							updateinfo.version = parser.getAttributeValue(null, "value");
						} else if (name.equals("release")) {
							updateinfo.releaseDate = parser.getAttributeValue(null, "value");
						} else if (name.equals("line")) {
							isDescription = true;
						} else if (name.equals("url")) {
							updateinfo.url = parser.getAttributeValue(null, "value");
						} else if (name.equals("size")) {
							String lenStr = parser.getAttributeValue(null, "value");
							if (lenStr != null) {
								updateinfo.size = Long.parseLong(lenStr);
							}
						} else if (name.equals("hashtype")) {
							hashType = (parser.getAttributeValue(null, "value").equals("1")) ? "SHA" : "MD5";
						} else if (name.equals("hash")) {
							shaHash = parser.getAttributeValue(null, "value");
						} else if (name.equals("md5")) {
							md5Hash = parser.getAttributeValue(null, "value");
						} else if (name.equals("refer")) {
							updateinfo.referer = parser.getAttributeValue(null, "value");
						} else if (name.equals("type")) {
							String typeStr = parser.getAttributeValue(null, "value");
							if (typeStr != null) {
								updateinfo.updateType = Integer.parseInt(typeStr);
							}
						}
						break;
					case XmlPullParser.TEXT:
						if (isDescription) {
							if (!updateinfo.description.isEmpty()) {
								updateinfo.description += "\n"; 
							}
							updateinfo.description += parser.getText();
						}
						break;
					case XmlPullParser.END_TAG:
						if (parser.getName().equals("line")) {
							isDescription = false;
						}
						break;
				}
				eventType = parser.next();
			}

			if (hashType != null && hashType.equals("MD5")) {
				updateinfo.hashType = "MD5";
				updateinfo.hash = md5Hash;
			}
			else {
				updateinfo.hashType = "SHA";
				updateinfo.hash = shaHash;
			}

			updateinfo.available = true;			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			bais.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return updateinfo;
	}

	/**
	 * @return update package path if downloaded
	 */
	public static String downloadUpdate(UpdateInfo updateInfo, Context context, LevelListener hl) {
		if (!updateInfo.available || updateInfo.url == null || updateInfo.url.isEmpty()) {
			return null;
		}
		
		String updateDir = FileUtil.getUpdateDir(context);
		if (updateDir == null) {
			return null;
		}
		
		FileUtil.deleteMatchingFiles(updateDir, "update_ver.+\\.apk");
		String updatePath = updateDir + "update_ver" + updateInfo.version + ".apk";
		boolean downloadSuc = HttpClient.download(updateInfo.url, updatePath, hl);
		if (downloadSuc) {
			downloadSuc = Checksum.verifyFileDigest(updatePath, updateInfo.hash, updateInfo.hashType);
			if (downloadSuc) {
				AppUtil.chmodPath("644", updatePath);
			}
		}
		
		return (downloadSuc) ? updatePath : null;
	}
	
	private static JSONObject buildUpdateRequest(Context context) {
		JSONObject req = null;
		try {
			req = new JSONObject();
			req.put("type", "2001");
			req.put("version", 0);
			
			JSONObject query = new JSONObject();
			PackageManager pm = context.getPackageManager();
			try {
				PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
				query.put("clientver", "" + packageInfo.versionCode);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
				query.put("clientver", "0");
			}


			query.put("supplyid", "100100");
			req.put("query", query);
		} catch (JSONException e) {
			Log.e("UpdateTask", "queryUpdateInfo");
			e.printStackTrace();
			return null;
		}
		
		return req;
	}
	
}
