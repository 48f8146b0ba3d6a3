/*
 * Holds a column name and its SQL type text, which DBHandler.createTable joins into a CREATE TABLE
 * statement.
 */
package com.android.gf.data;

import java.io.Serializable;

/**
 * 数据库表字段类
 * 
 */
public class DBColumn implements Serializable{

	private static final long serialVersionUID = -3477942068000242817L;

	protected boolean pk;

	protected String name;

	protected String type;
	
	

	public static DBColumn newInstance(String name, String type) {
		DBColumn c=new DBColumn();
		c.name = name;
		c.type = type;
		return c;
	}
}
