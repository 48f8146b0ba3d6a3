/*
 * Keeps the logged-in user and that user's Sina and QQ tokens in three local SQLite tables. Each
 * insert method clears its table first, leaving at most one row per table, and token rows take
 * their userid from the user row by subquery. The select methods and isLogin close the handler
 * after querying, and text values are quote-escaped before being built into SQL.
 */
package com.ralrelix.funny.db;

import android.content.Context;
import android.database.Cursor;

import com.android.gf.data.DBClass;
import com.android.gf.data.DBColumn;
import com.android.gf.data.DBHandler;

public class DBSqlite extends DBHandler {

	public DBSqlite(Context context, String dbname) {
		super(context, dbname);
	}

	@Override
	protected void onCreateDB() {
		// userid is the column the sina and qq rows are joined on.
		createTable("user", 
				DBColumn.newInstance("userid",		"integer"),
				DBColumn.newInstance("username", 		"varchar"), 
				DBColumn.newInstance("password", 		"varchar"), 
				DBColumn.newInstance("nickname", 		"varchar"), 
				DBColumn.newInstance("uuid", 			"varchar"),
				DBColumn.newInstance("type", 			"integer"),
				DBColumn.newInstance("headurl",		"varchar"));
		createTable("sina", DBColumn.newInstance("userid",	"integer"),
							DBColumn.newInstance("token",				"varchar"),
							DBColumn.newInstance("expires_in",		"varchar"));
		createTable("qq", DBColumn.newInstance("userid",	"integer"),
							DBColumn.newInstance("token",				"varchar"),
							DBColumn.newInstance("expires_in",		"varchar"));
	}
	
	/**
	 * 删除所有用户
	 */
	public void deleteUser() {
		exec("delete from user", context);
		close();
	}
	
	public boolean insertUser(int userid, String username, String password, String nickname, String uuid, String headurl, int type) {
		// Clearing first keeps a single user row, which isLogin and the token subqueries depend
		// on.
		exec("delete from user", context);
		// A null string argument becomes the text 'null' in the row, because escape returns null
		// and string concatenation prints it.
		boolean isDone = exec("insert into user(userid, username, password, nickname, uuid, type, headurl) values(" +
				userid + ",'" + 
				escape(username) + "','" + 
				escape(password) + "','" + 
				escape(nickname) + "','" + 
				escape(uuid) + "'," + 
				type + ",'" +
				escape(headurl) + "')", context);
		close();
		return isDone;
	}
	
	public boolean isLogin() {
		// Login state is just whether any user row exists; count(*) always returns one row, so
		// moveToFirst has a row to read.
		Cursor c = select("select count(*) as count from user", context);
		c.moveToFirst();
		int count = c.getInt(c.getColumnIndexOrThrow("count"));
		close();
		return count > 0;
	}
	
	public DBClass selectUser() {
		DBClass user = selectBean("select * from user", context);
		close();
		return user;
	}
	
	/* 新浪微博 */
	/**
	 * 插入新浪用户
	 */
	public boolean insertSina(String token, String expires_in) {
		exec("delete from sina", context);
		// The subquery copies the stored user's userid; with no user row it inserts NULL, and
		// selectSina's join then finds nothing.
		boolean isDone = exec("insert into sina(userid, token, expires_in) values(" + 
				"(select userid from user),'" +
				escape(token) + "','" + 
				escape(expires_in) + "')", context);
		close();
		return isDone;
	}
	
	/**
	 * 查询新浪用户
	 */
	public DBClass selectSina() {
		DBClass sina = selectBean("select a.* from sina a,user b where a.userid = b.userid", context);
		close();
		return sina;
	}
	
	/**
	 * 删除新浪用户
	 */
	public boolean deleteSina() {
		return exec("delete from sina", context);
	}
	
	/* 腾讯微博 */
	public boolean insertQQ(String token, String expires_in) {
		exec("delete from qq", context);
		boolean isDone = exec("insert into qq(userid, token, expires_in) values(" + 
				"(select userid from user),'" +
				escape(token) + "','" + 
				escape(expires_in) + "')", context);
		close();
		return isDone;
	}
	
	/**
	 * 查询腾讯用户
	 */
	public DBClass selectQQ() {
		DBClass qq = selectBean("select a.* from qq a,user b where a.userid = b.userid", context);
		close();
		return qq;
	}
	
	/**
	 * 删除腾讯用户
	 */
	public boolean deleteQQ() {
		return exec("delete from qq", context);
	}
	
	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escape(String value) {
		// Doubling single quotes keeps a value inside its SQL literal, e.g. it's becomes it''s.
		return value == null ? null : value.replace("'", "''");
	}

}
