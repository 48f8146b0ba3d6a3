/*
 * Holds a string-keyed map of loosely typed values, filled one by one through set, from the
 * top-level keys of a JSON object, or by DBControl from query rows. Every typed getter reads the
 * raw value and hands it to ConvertUtil.convert for the requested class. The public json field
 * keeps the text an instance was parsed from.
 */
package com.android.gf.data;

import com.android.gf.util.ConvertUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 数据处理基础类
 * 
 */
public class DBClass implements Serializable {

	private static final long serialVersionUID = 4444578636483400653L;

	/**
	 * HashMap backing store, so the order of keys() is undefined and a later set on the same key
	 * replaces the earlier value.
	 */
	private Map<String, Object> entitys = new HashMap<String, Object>();

	public String json;


	public boolean contains(String key) {
		return entitys.containsKey(key);
	}

	public void remove(String key) {
		entitys.remove(key);
	}

	public Map<String, Object> getEntitys() {
		return entitys;
	}

	public int length() {
		return entitys.size();
	}

	/**
	 * Returns a new array sized to the map, so changing the array leaves the map unchanged.
	 */
	public String[] keys() {
		String[] keys = new String[entitys.size()];
		entitys.keySet().toArray(keys);
		return keys;
	}

	public void set(String key,Object obj) {
		entitys.put(key, obj);
	}

	public Object get(String key) {
		return entitys.get(key);
	}

	public <E> E get(String key, Class<E> clazz) {
		return ConvertUtil.convert(entitys.get(key), clazz);
	}
	
	/**
	 * Uses containsKey rather than a null check, so a key that was set to null converts null
	 * instead of falling back to defaultValue.
	 */
	public <E> E getDefault(String key, Class<E> clazz, Object defaultValue) {
		return !this.entitys.containsKey(key) ? ConvertUtil.convert(defaultValue, clazz)
				: ConvertUtil.convert(this.entitys.get(key), clazz);
	}

	/**
	 * The value is converted before the removal, so removing the key does not affect what is
	 * returned.
	 */
	public <E> E get(String key, Class<E> clazz, boolean isDelete) {
		E value = ConvertUtil.convert(entitys.get(key), clazz);
		if (isDelete)
			entitys.remove(key);
		return value;
	}

	public String getString(String key) {
		return ConvertUtil.convert(entitys.get(key), String.class);
	}

	/**
	 * The primitive getters unbox the converted wrapper, so a null result from convert throws
	 * NullPointerException here and in getLong, getFloat and getBoolean.
	 */
	public int getInt(String key) {
		return ConvertUtil.convert(entitys.get(key), Integer.class);

	}

	public long getLong(String key) {
		return ConvertUtil.convert(entitys.get(key), Long.class);
	}

	public float getFloat(String key) {
		return ConvertUtil.convert(entitys.get(key), Float.class);
	}
	
	public Number getNumber(String key) {
		return ConvertUtil.convert(entitys.get(key), Number.class);
	}

	public java.util.Date getDate(String key){
		return ConvertUtil.convert(entitys.get(key), java.util.Date.class);
	}	

	public boolean getBoolean(String key) {
		return ConvertUtil.convert(entitys.get(key), Boolean.class);
	}

	/**
	 * True when the map has no entries, not when anything is null.
	 */
	public boolean isNull() {
		return entitys.size() == 0;
	}

	public void clear() {
		entitys.clear();
	}

	/**
	 * Stores the text before parsing, so json is kept even when parsing fails. On failure the
	 * trace is printed and an empty instance is returned, never null. Nested values stay org.json
	 * objects, such as JSONObject or JSONArray.
	 */
	public static DBClass parseDBClass(String json) {
		DBClass dbc = new DBClass();
		dbc.json = json;
		try {
			JSONObject obj = new JSONObject(json);
			Iterator<String> itr = obj.keys();
			while (itr.hasNext()) {
				String key = itr.next();
				Object value = obj.get(key);
				dbc.set(key, value);
			}
			return dbc;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dbc;
	}
	


}
