package com.lorlezo.gameopt.whitelist;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * tagdb counts crashes per stack digest, and filedb keeps one log file per digest. Call open
 * before use and close after.
 */
public class CrashDbManager {
	private SQLiteDatabase database = null;
	private CrashDbHelper helper = null;

	public CrashDbManager() {
	}

	/**
	 * Returns the first column of the first row, or defaultValue when there are no rows or the
	 * query fails.
	 */
	private int queryInt(String sqlStatement, int defaultValue) {
		int ret = defaultValue;
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sqlStatement, null);
			if (null == cursor) {
				ret = defaultValue;
			} else {
				if (cursor.moveToNext()) {
					ret = cursor.getInt(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (null != cursor) {
			cursor.close();
		}

		return ret;
	}

	/**
	 * Errors are printed, not thrown. The result is false on any failure.
	 */
	private boolean execute(String sqlStatement) {
		boolean ret = true;
		try {
			database.execSQL(sqlStatement);
		} catch (SQLException e) {
			e.printStackTrace();
			ret = false;
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}

		return ret;
	}

	public void close() {
		if (database != null) {
			database.close();
			database = null;
		}

		if (null != helper) {
			helper.close();
			helper = null;
		}
	}

	/**
	 * Does nothing if already open. close resets both fields, so the manager can be opened again.
	 */
	public void open(Context context) {
		if (null == helper) {
			helper = new CrashDbHelper(this, context);
			database = helper.getWritableDatabase();
		}
	}

	public void markTagReported(String tag) {
		// The count goes back to 0, so the next report carries only newer crashes.
		String sqlStatement = "update tagdb set count=0, reported=1 where tag == '" + tag + "'";
		execute(sqlStatement);
	}

	/**
	 * Known tag: raise the count, mark it unreported, and delete the new file, so only the first
	 * log per digest is kept. New tag: count 1 plus a file row.
	 */
	public void recordCrash(String tag, String filePath) {
		if (hasTag(tag)) {
			String sqlStatement = "update tagdb set count=(count + 1), reported=0 where tag == '" + tag + "'";
			execute(sqlStatement);

			new File(filePath).delete();
		} else {
			String tagsql = "insert into tagdb (tag, count, reported) values ('" + tag + "', 1, 0)";
			execute(tagsql);
			String filesql = "insert into filedb (tag, path, reported) values ('" + tag + "','" + filePath + "', 0)";
			execute(filesql);
		}
	}

	/**
	 * Returns the first unreported file row whose file still exists. Rows whose file is gone are
	 * deleted and the search goes on. Returns null when none are left or a query fails.
	 */
	public CrashFileRecord getNextCrashFile() {
		CrashFileRecord ret = null;

		while (null == ret) {
			Cursor cursor = null;
			CrashFileRecord record = null;
			String sqlStatement = "select tag,path from filedb where reported==0 limit 0,1";
			try {
				cursor = database.rawQuery(sqlStatement, null);
				if (!cursor.moveToNext()) {
					cursor.close();
					break;
				}

				record = new CrashFileRecord();
				record.tag = cursor.getString(0);
				record.path = cursor.getString(1);
				cursor.close();
			} catch (Exception ex) {
				if (null != cursor) {
					cursor.close();
				}

				ex.printStackTrace();
				break;
			}

			if (new File(record.path).exists()) {
				ret = record;
			} else {
				// invalid record.
				deleteFileRecord(record.tag);
			}
		}

		return ret;
	}

	public void markFileReported(String tag) {
		String sqlStatement = "update filedb set reported=1 where tag == '" + tag + "'";
		execute(sqlStatement);
	}

	/**
	 * Returns the first unreported tag, or null when none is left or the query fails.
	 */
	public TagRecord getNextTag() {
		TagRecord ret = null;

		Cursor cursor = null;
		String sqlStatement = "select tag,count from tagdb where reported==0 limit 0,1";
		try {
			cursor = database.rawQuery(sqlStatement, null);
			if (cursor.moveToNext()) {
				TagRecord record = new TagRecord();
				record.tag = cursor.getString(0);
				record.count = cursor.getInt(1);
				cursor.close();
				cursor = null;
				ret = record;
			} else {
				cursor.close();
			}
		} catch (Exception ex) {
			if (null != cursor) {
				cursor.close();
			}

			cursor = null;
			ex.printStackTrace();
		}

		return ret;
	}

	public boolean hasTag(String tag) {
		String sqlStatement = "select count(*) from tagdb where tag=='" + tag + "'";
		return queryInt(sqlStatement, 0) > 0;
	}

	public void deleteFileRecord(String tag) {
		String sql = "delete from filedb where tag=='" + tag + "'";
		try {
			database.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
