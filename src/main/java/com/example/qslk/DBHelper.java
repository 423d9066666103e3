/*
 * Opens the local QSLK SQLite database and creates its single scinfo table, which holds saved road
 * entries by name, second name and url.
 */
package com.example.qslk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper{
	
	public static final String DB_NAME = "QSLK";
	public static final String TB_NAME1="scinfo";
	public static final String NAME = "name";
	public static final String NAME1 = "name1";
	public static final String URL = "url";
	public static final int VERSION = 1;
	public DBHelper instance = null;
	/**
	 * The name and factory arguments are ignored, so every instance opens DB_NAME with the default
	 * cursor factory and all callers share one database file.
	 */
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, DB_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Names are not declared unique, so callers must check for an existing name before
		// inserting.
		String TB_INFO = "CREATE TABLE IF NOT EXISTS "+TB_NAME1+" (_id integer primary key autoincrement,"
			+ NAME + " varchar(30) , "
	        + NAME1 + " varchar(30) , "
	        + URL + " varchar(30) ); "; 
				db.execSQL(TB_INFO);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// The old table is dropped and created anew, so an upgrade starts with no saved roads.
		db.execSQL("drop table if exists "+TB_NAME1);
		onCreate(db);
	}

}
