package com.lorlezo.gameopt.net;

import org.json.JSONObject;

import com.lorlezo.gameopt.device.HttpClient;
import com.lorlezo.gameopt.device.HttpResult;
import com.lorlezo.gameopt.remote.Signer;

/**
 * Asks the dispatch server where the current update description is.
 */
public class DispatchClient {
	/**
	 * Returns null when the request fails or the answer is not JSON.
	 */
	public static DispatchResult fetchDispatch(String request) {
		String url = "http://api.vendor.example/dispatch/app/" + Signer.getEncodedGuid() + "/"
				+ Signer.signData(request);
		HttpResult hr = HttpClient.post(url, request, true);
		if (!hr.success) {
			return null;
		}
		try {
			JSONObject answer = new JSONObject(hr.body);
			DispatchResult result = new DispatchResult();
			result.errorCode = answer.getInt("errorcode");
			result.data = answer.optString("data", null);
			result.hashValue = answer.optString("hash", null);
			result.hashType = answer.optString("hashtype", null);
			result.success = true;
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
