package com.lorlezo.gameopt.whitelist;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorlezo.gameopt.model.GameInfo;
import com.lorlezo.gameopt.device.AppUtil;
import com.lorlezo.gameopt.ui.GamesTab;

/**
 * Singleton over the pkg2game table. init must run before any query, because database and context
 * stay null until then.
 */
public class GameDbManager {

	private static GameDbManager INSTANCE = new GameDbManager();

	private SQLiteDatabase database = null;
	private GameDbHelper helper = null;
	private Context context = null;

	private GameDbManager() {
	}

	private int queryInt(String sqlStatement ,int defaultValue) {
		int ret = defaultValue;
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sqlStatement, null);
			if (null == cursor) {
				ret = defaultValue;
			} else {
				if(cursor.moveToNext()) {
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
	
	public static GameDbManager getInstance() {
		return INSTANCE;
	}

	private void updateGameName(int id, String newName) {
		try {
			// The name is bound as a parameter; the id is concatenated into the SQL.
			String sql = "update pkg2game set gameName=? where id=='" + id + "'";
			database.execSQL(sql, new Object[] { newName });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean exists(int id) {
		String sql = "select count(*) from pkg2game where id==" + id;
		return queryInt(sql, 0) > 0;
	}

	private void markUninstalled(int id) {
        try {
            // Stores the text 'false', which never equals 1, so the row drops out of every
            // installed==1 query.
            String sql = "update pkg2game set installed='false' where id=='" + id + "'";
            database.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	public int getInstalledCount() {
	    return queryInt("select count(*) from pkg2game where installed==1", 0);
	}
	
	public GameInfo getGame(int ordinalInAll) {
		GameInfo ret = null;
		Cursor cursor = null;
		try {
			// The ordinal is an offset into installed rows with no ORDER BY. Positions stay stable
			// only while SQLite returns rows in the same order.
			String sql = "select id,pkgName,gameName from pkg2game where installed==1 limit " + ordinalInAll + ",1"; 
			cursor = database.rawQuery(sql, null);
			if(cursor.moveToNext()) {
				ret = new GameInfo();
				ret.id = cursor.getInt(0);
				ret.packageName = cursor.getString(1);
				ret.name = cursor.getString(2);
				cursor.close();
				cursor = null;
			} else {
			    cursor.close();
			    cursor = null;
			}
		} catch (Exception e) {
		    if (null != cursor) {
		        cursor.close();
		    }
		    
			e.printStackTrace();
		}
		
		return ret;
	}

	public void init(Context context) {
		if(null == helper) {
			this.context = context;
			helper = new GameDbHelper(this, context);
			database = helper.getWritableDatabase();
		}
	}
	
	/**
	 * Always sets installed=1. An existing id is replaced whole, so a game marked uninstalled
	 * shows again.
	 */
	public void saveGame(GameInfo info) {
    	ContentValues values = new ContentValues();
    	values.put("id", info.id);
    	values.put("pkgName", info.packageName);
    	values.put("gameName", info.name);
    	values.put("installed", 1);
    	try {
    		if(exists(info.id)) {
        		database.replace("pkg2game", null, values);
        	} else {
        		database.insert("pkg2game", null, values);
        	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
	
	public void deleteByPackage(final String pkgName)
    {
    	String sql = "delete from pkg2game where pkgName=='" + pkgName + "'";
    	try {
    		database.execSQL(sql);
    		// Listeners are told only after the delete succeeds.
    		GamesTab.sendGameChanged(context);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
	
    // Will a set of packages overlap/intersect with our game DB?
    public boolean hasAnyPackage(String[] packages) {
    	if (null == packages || 0 == packages.length) {
    		return false;
    	}
    	
    	String sql = "select count(id) from pkg2game where pkgName in (";
    	final int total = packages.length;
		final int lastIndex = (total-1);
		for(int i=0; i<total; i++) {
			sql += "\"";
			sql += packages[i];
			sql += "\"";
			if(i != lastIndex) {
				sql += ",";
			}
		}
		sql += ")";
    	
		int num = queryInt(sql, 0);
		return (num > 0);
	}
    
    /**
     * Needs the context from init. A null label means the package is gone, so its row is marked
     * uninstalled; a changed label is rewritten.
     */
    public void refreshGameNames()
    {
        // Re-read the label of every installed game; games without a label are marked uninstalled.
        Cursor cursor = null;
        try {
            PackageManager pm = context.getPackageManager();
            String sql = "select id,pkgName,gameName from pkg2game where installed==1";
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                String pkg = cursor.getString(1);
                String newName = AppUtil.getAppLabel(pm, pkg);
                if (null == newName) {
                    markUninstalled(id);
                } else {
                    String oldName = cursor.getString(2);
                    if (!oldName.equals(newName)) {
                        updateGameName(id, newName);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != cursor) {
            cursor.close();
        }
    }
    
    // Is a package also a game?
    public boolean isInstalled(String pkg) {
        if (null == pkg || 0 == pkg.length()) {
            return false;
        }

        String sql = "select count(id) from pkg2game where pkgName in (";
        sql += "\"";
        sql += pkg;
        sql += "\"";
        sql += ") and installed=1"; // must installed.

        int num = queryInt(sql, 0);

        return (num > 0);
    }
}
