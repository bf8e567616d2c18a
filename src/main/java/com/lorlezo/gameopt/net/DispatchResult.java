package com.lorlezo.gameopt.net;

/**
 * The dispatch call's answer: success when the server answered at all, errorCode 200 with the
 * update.xml address in data and its hash, or another code when there is nothing newer.
 */
public class DispatchResult {
	public boolean success = false;
	public int errorCode = 0;
	public String data = null;
	public String hashValue = null;
	public String hashType = null;
}
