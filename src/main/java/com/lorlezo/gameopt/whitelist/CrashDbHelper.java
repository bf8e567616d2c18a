package com.lorlezo.gameopt.whitelist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class CrashDbHelper extends SQLiteOpenHelper {
	final CrashDbManager manager;
	CrashDbHelper(CrashDbManager manager, Context ctx) {
		// Version 1 with an empty onUpgrade, so raising the version changes no schema.
		super(ctx, "crashdb", null, 1);
		this.manager = manager;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The unique tag columns allow one file row and one count row per digest. recordCrash
		// checks hasTag before inserting.
		db.execSQL("create table if not exists filedb(tag String unique, path varchar(50), reported boolean);");
		db.execSQL("create table if not exists tagdb(tag String unique, count int, reported boolean);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
