/*
 * Runs raw SQL against one SQLite database file named dbname plus ".db", version 1, opened through
 * DBHelper on first use. Query rows are mapped either onto bean objects by reflection or into
 * DBClass maps holding strings. The db handle and the last cursor are shared by every call and
 * stay open until close() nulls them, after which the next call reopens the database. Transactions
 * are opened with beginTransaction and committed with endTransaction.
 */
package com.android.gf.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

/**
 * 执行查询和修改的类
 * 
 *
 */
@SuppressLint("DefaultLocale")
public class DBControl {
	/**
	 * Cursor from the latest select, kept so that close() can release it.
	 */
	private Cursor cur;
	private SQLiteDatabase db;
	private DBHelper myhelper;
	private String dbname;

	public DBControl(String dbname) {
		this.dbname = dbname;
	}

	protected SQLiteDatabase getDB(Context context) {
		// A new DBHelper is built on every call, even when db is already open and returned
		// unchanged.
		myhelper = new DBHelper(context, dbname + ".db", null, 1);
		if (db != null)
			return db;
		db = myhelper.getWritableDatabase();
		return db;
	}

	protected void close(SQLiteDatabase db) {
		if (db != null)
			db.close();
	}

	/**
	 * Resetting the fields to null makes the next select or exec reopen the database through
	 * getDB.
	 */
	protected void close() {
		if (db != null) {
			db.close();
			db = null;
		}
		if (cur != null) {
			cur.close();
			cur = null;
		}
	}

	/**
	 * The Context is used only when the database is not open yet.
	 */
	protected Cursor select(String sql, Context context) {
		System.out.println(sql);
		if (db == null) {
			getDB(context);
		}
		cur = db.rawQuery(sql, null);
		return cur;
	}

	/**
	 * For each column, the lowercased name must match a declared field, and there must be a public
	 * setter for the field's type. For example, column "userName" becomes field "username" and
	 * method setUsername; if either is missing, reflection throws. clazz needs a no-argument
	 * constructor. Returns null, not an empty list, when there are no rows.
	 */
	protected <E> List<E> selectList(String sql, Class<E> clazz, Context context)
			throws Exception {
		Cursor cur = select(sql, context);
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			List<E> list = new LinkedList<E>();
			for (int i = 0; i < cur.getCount(); i++) {
				E e = clazz.newInstance();
				for (int j = 0; j < cur.getColumnCount(); j++) {
					String columnName = cur.getColumnName(j).toLowerCase();
					Field f = clazz.getDeclaredField(columnName);
					String setterName = "set" + columnName.substring(0, 1).toUpperCase()
							+ columnName.substring(1);
					Method setter = clazz.getMethod(setterName, f.getType());
					// The value is read as a String for String fields and with getInt for any
					// other field type.
					setter.invoke(e, convert(cur, f.getType(), columnName));
				}
				list.add(e);
				cur.moveToNext();
			}
			cur.close();
			return list;
		}
		cur.close();
		return null;
	}

	/**
	 * Maps only the first row, using the same field and setter rules as the list variant, and
	 * returns null when there are no rows.
	 */
	protected <E> E selectBean(String sql, Class<E> clazz, Context context)
			throws Exception {
		Cursor cur = select(sql, context);
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			E o = clazz.newInstance();
			for (int j = 0; j < cur.getColumnCount(); j++) {
				String columnName = cur.getColumnName(j).toLowerCase();
				Field f = clazz.getDeclaredField(columnName);
				String setterName = "set" + columnName.substring(0, 1).toUpperCase()
						+ columnName.substring(1);
				Method setter = clazz.getMethod(setterName, f.getType());
				setter.invoke(o, convert(cur, f.getType(), columnName));
			}
			cur.close();
			return o;
		}
		cur.close();
		return null;
	}

	/**
	 * Unlike the bean variant, returns an empty list when there are no rows, and every value is
	 * stored as a string under its lowercased column name.
	 */
	protected List<DBClass> selectList(String sql, Context context) {
		List<DBClass> list = new LinkedList<DBClass>();
		Cursor cur = select(sql, context);
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			for (int i = 0; i < cur.getCount(); i++) {
				DBClass e = new DBClass();
				for (int j = 0; j < cur.getColumnCount(); j++) {
					String columnName = cur.getColumnName(j).toLowerCase();
					e.set(columnName, convert(cur, String.class, columnName));
				}
				list.add(e);
				cur.moveToNext();
			}
		}
		cur.close();
		return list;
	}

	/**
	 * Reads only the first row; with no rows, an empty DBClass is returned rather than null.
	 */
	protected DBClass selectBean(String sql, Context context) {
		DBClass e = new DBClass();
		Cursor cur = select(sql, context);
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			for (int j = 0; j < cur.getColumnCount(); j++) {
				String columnName = cur.getColumnName(j).toLowerCase();
				e.set(columnName, convert(cur, String.class, columnName));
			}
		}
		cur.close();
		return e;
	}

	private Object convert(Cursor cur, Class<?> clazz, String columnName) {
		if (clazz == String.class)
			return cur.getString(cur.getColumnIndex(columnName));
		else
			return cur.getInt(cur.getColumnIndex(columnName));
	}

	/**
	 * Failures are printed and reported as false instead of thrown.
	 */
	protected boolean exec(String sql, Context context) {
		try {
			if (db == null) {
				getDB(context);
			}
			db.execSQL(sql);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	protected void beginTransaction(Context context) {
		if (db == null) {
			getDB(context);
		}
		db.beginTransaction();
	}

	/**
	 * Always marks the transaction successful, so everything since beginTransaction is committed,
	 * including work after an exec that returned false. This must follow beginTransaction on the
	 * same instance, which opened db.
	 */
	protected void endTransaction(Context context) {
		db.setTransactionSuccessful();
		db.endTransaction();
	}
}
