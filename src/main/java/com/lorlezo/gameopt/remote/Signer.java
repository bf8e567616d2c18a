package com.lorlezo.gameopt.remote;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Install GUID and request signatures. The GUID is made once and kept in the app's preferences.
 */
public class Signer {
	private static final String SECRET = "gameopt-vendor-secret";
	private static String guid = null;

	/**
	 * Loads the GUID, or makes and saves one on first use.
	 */
	public static synchronized void init(Context context) {
		if (guid != null) {
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences("signer", Context.MODE_PRIVATE);
		guid = prefs.getString("guid", null);
		if (guid == null) {
			guid = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("guid", guid).commit();
		}
	}

	/**
	 * 32 lower-case hex digits, or null before init.
	 */
	public static String getEncodedGuid() {
		return guid;
	}

	public static String getSignKey() {
		return signData(getEncodedGuid());
	}

	public static String signData(String data) {
		return Checksum.hexDigest(data + SECRET, "SHA-1");
	}
}
