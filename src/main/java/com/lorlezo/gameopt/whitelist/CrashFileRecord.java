package com.lorlezo.gameopt.whitelist;

// A saved crash log file and the digest tag of its call stack.
public class CrashFileRecord {
	/**
	 * tag is the md5 hex digest of the stack trace; path is the log's full path.
	 */
	public String tag = null;
	public String path = null;
}
