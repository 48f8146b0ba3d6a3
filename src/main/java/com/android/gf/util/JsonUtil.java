/*
 * Writes a DBClass's entity map as one JSON line, flushing so it is sent immediately.
 */
package com.android.gf.util;

import com.android.gf.data.DBClass;

import java.io.PrintWriter;

import org.json.JSONObject;

public class JsonUtil {

	public static void printDbc(DBClass e,PrintWriter outstream) {
		JSONObject json=new JSONObject(e.getEntitys());
		outstream.println(json);
		outstream.flush();
	}
}
