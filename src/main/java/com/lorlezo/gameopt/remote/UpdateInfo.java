/*
 * Plain holder for an update's details; available stays false and updateType stays -1 until they
 * are set.
 */
package com.lorlezo.gameopt.remote;

public class UpdateInfo {
	public boolean available = false;
	public String version = null;
	public String releaseDate = null;
	public String description = null;
	public String url = null;
	public long size = 0;
	public String hash = null;
	public String hashType = null;
	public String referer = null;
	public int updateType = -1;
}
