/*
 * Converts values between types for data access: SQL type names map to Java classes, and convert
 * turns an object into a requested class by going through its string form. Null and empty input
 * yield per-type defaults, and encode/decode apply URL encoding twice over UTF-8.
 */
package com.android.gf.util;

import android.annotation.SuppressLint;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;

@SuppressLint("UseValueOf")
public class ConvertUtil{
	/**
	 * Maps wrapper classes to their primitives; other classes, including Short and Character, come
	 * back unchanged.
	 */
	public static Class<?> simpleConvert(Class<?> clazz){
		if (clazz == Integer.class) 			
			return int.class;
		if (clazz == Float.class) 			
			return float.class;
		if (clazz == Long.class) 			
			return long.class;
		if (clazz == Double.class) 			
			return double.class;
		if (clazz == Boolean.class) 			
			return boolean.class;
		return clazz;
	}
	
	/**
	 * Unknown names, including lowercase spellings, return null; INTEGER maps to primitive int,
	 * while the other names map to wrapper or reference classes.
	 */
	public static Class<?> convert(String type) {
		Class<?> clazz = null;
		if (type.equals("CHAR")) {
			clazz = Character.class;
		} else if (type.equals("NUMBER")) {
			clazz = Number.class;
		} else if (type.equals("DECIMAL")) {
			clazz = Number.class;
		} else if (type.equals("INTEGER")) {
			clazz = int.class;
		} else if (type.equals("SMALLINT")) {
			clazz = Short.class;
		} else if (type.equals("FLOAT")) {
			clazz = Float.class;
		} else if (type.equals("DOUBLE")) {
			clazz = Double.class;
		} else if (type.equals("VARCHAR")) {
			clazz = String.class;
		} else if (type.equals("DATE")) {
			clazz = Date.class;
		} else if (type.equals("DATETIME")) {
			clazz = Date.class;
		}
		return clazz;
	}

	public static <E> E convert(Object obj, Class<E> clazz) {
		if (obj == null || obj.equals("")) {
			return nullConvert(clazz);
		}

		// An exact class match skips conversion; otherwise the value is stringified first, e.g.
		// Integer 5 requested as Long becomes "5" and then 5L.
		if (obj.getClass() != clazz) {
			String tmp = stringConvert(obj);
			if (clazz == Integer.class || clazz == Number.class) {
				// A Number target with a decimal point gives BigDecimal ("3.5" → 3.5), otherwise
				// Integer ("3" → 3); a non-numeric string throws NumberFormatException.
				obj = clazz == Number.class && tmp.indexOf(".") != -1 ? new BigDecimal(tmp) : Integer.valueOf(tmp);
				return (E) obj;
			}
			if (clazz == Long.class) {
				obj = Long.valueOf(tmp);
				return (E) obj;
			}
			if (clazz == Float.class) {
				obj = Float.valueOf(tmp);
				return (E) obj;
			}
			if (clazz == Double.class) {
				obj = Double.valueOf(tmp);
				return (E) obj;
			}
			if (clazz == Date.class) {
				// The pattern is chosen by separators: a colon signals a time part, and a dash or
				// slash picks the date separator; a string with none of these stays a String.
				if (tmp.indexOf(":") != -1 && tmp.indexOf("-") != -1) {
					obj = DateUtil.toDate(tmp, "yyyy-MM-dd HH:mm:ss");
				} else if (tmp.indexOf(":") != -1 && tmp.indexOf("/") != -1) {
					obj = DateUtil.toDate(tmp, "yyyy/MM/dd HH:mm:ss");
				} else if (tmp.indexOf(":") == -1 && tmp.indexOf("-") != -1) {
					obj = DateUtil.toDate(tmp, "yyyy-MM-dd");
				} else if (tmp.indexOf(":") == -1 && tmp.indexOf("/") != -1) {
					obj = DateUtil.toDate(tmp, "yyyy/MM/dd");
				} else {
					obj = tmp;
				}
				return (E) obj;
			}
			if (clazz == Boolean.class){
				obj=Boolean.valueOf(tmp);
				return (E) obj;
			}
			// Any other target class, such as String, receives the string form.
			obj = tmp;
			return (E) obj;
		} else {
			return clazz.cast(obj);
		}
	}

	/**
	 * Numeric wrappers other than Double default to zero and String to empty; Double, Boolean and
	 * other classes get null.
	 */
	private static <E> E nullConvert(Class<E> clazz) {
		if (clazz == String.class)
			return (E) "";
		if (clazz == Integer.class)
			return (E) new Integer(0);
		if (clazz == Long.class)
			return (E) new Long(0);
		if (clazz == Number.class)
			return (E) new Integer(0);
		if (clazz == Float.class)
			return (E) new Float(0);
		return null;
	}

	private static String stringConvert(Object obj) {
		String tmp;
		if (obj instanceof String) {
			return (String) obj;
		} else if (obj instanceof Date) {
			tmp = DateUtil.toString((Date) obj, "yyyy-MM-dd HH:mm:ss");
		} else if (obj instanceof BigDecimal) {
			tmp = ((BigDecimal) obj).toString();
		} else {
			tmp = String.valueOf(obj);
		}
		return tmp;
	}
	
	/**
	 * Encoding twice turns a space into "+" and then "%2B"; "0" is returned if UTF-8 is
	 * unsupported.
	 */
	public static String encode(String s){
		try {
			return URLEncoder.encode(URLEncoder.encode(s, "utf-8"),"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "0";
	}
	
	public static String decode(String s){
		try {
			return URLDecoder.decode(URLDecoder.decode(s, "utf-8"),"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "0";
	}
	
	
	
}
