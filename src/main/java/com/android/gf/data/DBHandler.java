/*
 * Base for classes that declare their own tables: supplying a Context runs the subclass's
 * onCreateDB, which calls createTable, and then closes the database. Each table gets an _id
 * INTEGER PRIMARY KEY column ahead of the given columns.
 */
package com.android.gf.data;

import android.content.Context;

/**
 * DBHandler 必须在子类中实现onCreateDB方法，使用createTable方法创建表
 * 
 *
 */
public abstract class DBHandler extends DBControl {

	protected Context context;

	public DBHandler(String dbname) {
		super(dbname);
	}

	public DBHandler(Context context, String dbname) {
		super(dbname);
		this.context = context;
		this.onCreateDB();
		this.close();
	}

	public void setContext(Context context) {
		this.context = context;
		this.onCreateDB();
		this.close();
	}

	protected abstract void onCreateDB();

	protected void createTable(String name, DBColumn... columns) {
		StringBuffer sb = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
		sb.append(name).append("(_id INTEGER PRIMARY KEY,");
		for (DBColumn c : columns) {
			sb.append(c.name).append(" ").append(c.type).append(",");
		}
		// Replaces the trailing comma with ")". For example, ("t", name TEXT) gives "t(_id INTEGER
		// PRIMARY KEY,name TEXT)", and with no columns the result is "t(_id INTEGER PRIMARY KEY)".
		sb.replace(sb.length() - 1, sb.length(), ")");
		this.exec(sb.toString(), context);
	}

}
