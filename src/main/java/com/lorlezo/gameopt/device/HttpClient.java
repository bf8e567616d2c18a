package com.lorlezo.gameopt.device;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP calls on HttpURLConnection. A failure gives an unsuccessful result, never an exception.
 */
public class HttpClient {
	private static final int TIMEOUT = 15000;

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static HttpResult readResult(HttpURLConnection conn) throws Exception {
		HttpResult result = new HttpResult();
		result.statusCode = conn.getResponseCode();
		if (result.statusCode == HttpURLConnection.HTTP_OK) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[4096];
			int size;
			while ((size = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, size);
			}
			in.close();
			result.body = bytes.toString("UTF-8");
			result.success = true;
		}
		conn.disconnect();
		return result;
	}

	public static HttpResult get(String url) {
		try {
			return readResult(open(url));
		} catch (Exception e) {
			Log.e("HttpClient", "get failed: " + url, e);
			return new HttpResult();
		}
	}

	/**
	 * With json true the body goes as application/json; charset=utf-8.
	 */
	public static HttpResult post(String url, String body, boolean json) {
		try {
			HttpURLConnection conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			if (json) {
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			}
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			return readResult(conn);
		} catch (Exception e) {
			Log.e("HttpClient", "post failed: " + url, e);
			return new HttpResult();
		}
	}

	/**
	 * Saves the body to path, telling the listener the bytes received so far; a failure is
	 * reported by the result alone (the caller reports it once).
	 */
	public static boolean download(String url, String path, LevelListener listener) {
		try {
			HttpURLConnection conn = open(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("status " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(path);
			byte[] buffer = new byte[8192];
			int total = 0;
			int size;
			while ((size = in.read(buffer)) != -1) {
				out.write(buffer, 0, size);
				total += size;
				if (listener != null) {
					listener.onStateChanged(total);
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			return true;
		} catch (Exception e) {
			Log.e("HttpClient", "download failed: " + url, e);
			return false;
		}
	}
}
