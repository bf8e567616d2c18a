/*
 * One report record whose JSON text is copied unchanged into a batch upload.
 */
package com.lorlezo.gameopt.remote;

public class ReportEntry {
	public long time;
	public String text;	//JSON string
}
