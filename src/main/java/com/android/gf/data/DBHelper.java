/*
 * Opens a SQLite database by name and version. Because onCreate and onUpgrade are empty, raising
 * the version runs no migration and leaves the schema as it was.
 */
package com.android.gf.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 打开数据库的帮助类，表由DBHandler创建
 * 
 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
