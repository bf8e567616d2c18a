/*
 * Holds one HTTP outcome: a success flag, status code and body, which default to failure, 500 and
 * an empty body.
 */
package com.lorlezo.gameopt.device;

public class HttpResult {
	public boolean success = false;
	public int statusCode = 500;
	public String body = "";

	HttpResult() {

	}

	@Override
	public String toString() {
		// A failed result prints only the flag; the status and body length appear only on success.
		String info = null;
		if (success) {
			info = "HttpResult, result: " + success + ", status_code: " + statusCode + ", response's length: "
					+ body.length();
		} else {
			info = "HttpResult, result: " + success;
		}
		return info;
	}
}
