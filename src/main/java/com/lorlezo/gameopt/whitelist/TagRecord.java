package com.lorlezo.gameopt.whitelist;

/**
 * A stack digest and the number of crashes recorded since its last report.
 */
public class TagRecord {
	public String tag = null;
	public int count = 0;
}
