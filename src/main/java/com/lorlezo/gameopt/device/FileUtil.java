/*
 * Picks and creates working directories and does simple file I/O. Directory paths start from
 * getStoragePath on mounted external storage, with app-private storage as the fallback; the crash
 * and update directories follow this pattern and end in "/" or are null. readFileText loads a
 * whole file as text, and deleteMatchingFiles removes files whose names match a regex.
 */
package com.lorlezo.gameopt.device;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtil {

	/**
	 * Returns "lorlezo/common/" on mounted external storage, with a trailing slash, and creates it
	 * if needed. Returns null when storage is not mounted or the directory cannot be made.
	 */
	public static String getStoragePath() {

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File aSdcardFD = Environment.getExternalStorageDirectory();
			String aDirPath = aSdcardFD.getAbsolutePath() + "/lorlezo/common/";
			File aDirFile = new File(aDirPath);
			if (!aDirFile.isDirectory() && !aDirFile.mkdirs()) {
				return null;
			}
			return aDirPath;
		}
		return null;
	}

	/**
	 * Yields ".../lorlezo/common/crash/" on external storage, otherwise "crash/" under the cache
	 * dir, or null if it cannot be created.
	 */
	public static String getCrashDir(Context context) {
		return resolveDirectory(context, "crash");
	}

	private static String resolveDirectory(Context context, String subPath) {
		String baseDir = getStoragePath();
		String destDir = null;
		if (baseDir == null) {
			File dirFile = context.getCacheDir();
			String accessibleRoot = dirFile.getAbsolutePath();
			destDir = accessibleRoot + "/" + subPath + "/";
			
		} else {
			destDir = baseDir + subPath + "/";
		}
		// Collapses any doubled slash that joining the parts could leave.
		destDir = destDir.replaceAll("//", "/");
		File aDirFile = new File(destDir);
		// mkdirs creates missing parents too; a failure yields null, which callers must handle.
		if (!aDirFile.isDirectory() && !aDirFile.mkdirs()) {
			return null;
		}
		return destDir;
	}

	/**
	 * Returns null, not an empty string, when the file cannot be opened or read; an empty file
	 * gives "".
	 */
	public static String readFileText(String aFileName) {
		FileInputStream fin = null;
		String strRet = new String();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		try {
			File file = new File(aFileName);
			fin = new FileInputStream(file);
			// Reads 1024 bytes at a time into the in-memory buffer, so the whole file is held in
			// memory.
			byte[] buffer = new byte[1024];
			int size = 0;
			while ((size = fin.read(buffer)) != -1) {
				bytes.write(buffer, 0, size);
			}
			// Bytes are decoded with the platform default charset, once all are read.
			strRet = bytes.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			// The stream is closed on every path; a failure to close is only logged.
			if (fin != null) {
				try {
					fin.close();
					fin = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return strRet;
	}

	/**
	 * aReg must match the whole name, as String.matches requires; e.g. "crash.*" deletes
	 * "crash1.txt" but not "oldcrash.txt". Directories are skipped, and a bad pattern or failed
	 * delete is ignored.
	 */
	public static void deleteMatchingFiles(String aFolder, String aReg) {
		File[] fileNames = new File(aFolder).listFiles();
		// A missing folder, or a path that is no folder, has nothing to delete.
		if (fileNames == null) {
			return;
		}
		for (File file : fileNames) {
			if (file.isFile()) {
				String name = file.getName();
				try {
					if (name.matches(aReg))
						file.delete();
				} catch (Exception e) {
				}
			}
		}
	}

	public static String getUpdateDir(Context context) {
		return resolveUpdateDirectory(context, "update");
	}

	/**
	 * Same as resolveDirectory, except the fallback is an app-private directory from getDir named
	 * after subPath instead of a folder under the cache dir.
	 */
	private static String resolveUpdateDirectory(Context context, String subPath) {
		String baseDir = getStoragePath();
		String destDir = null;
		if (baseDir == null) {
			File dirFile = context.getDir(subPath, Context.MODE_PRIVATE | Context.MODE_WORLD_READABLE);
			destDir = dirFile.getAbsolutePath() + "/";

		} else {
			destDir = baseDir + subPath + "/";
		}
		destDir = destDir.replaceAll("//", "/");
		File aDirFile = new File(destDir);
		if (!aDirFile.isDirectory() && !aDirFile.mkdirs()) {
			return null;
		}
		return destDir;
	}
}
