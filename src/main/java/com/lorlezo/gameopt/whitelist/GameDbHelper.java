package com.lorlezo.gameopt.whitelist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class GameDbHelper extends SQLiteOpenHelper {
	final GameDbManager manager;
	GameDbHelper(GameDbManager manager, Context ctx) {
		// Version 3. Databases at version 1 or 2 get the installed column through onUpgrade.
		super(ctx, "pkg2game", null, 3);
		this.manager = manager;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists pkg2game(id integer unique, pkgName varchar(50), gameName varchar(50), installed boolean);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion == 1 || oldVersion == 2) {
			try {
				// Existing rows default to installed=1. A failed alter is logged and ignored.
				db.execSQL("alter table pkg2game add column installed boolean default 1");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
