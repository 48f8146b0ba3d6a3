/*
 * Loads the OmpClientSettings.xml asset in two ways. getConfFile returns its raw text decoded as
 * UTF-8, or an empty string on an I/O error. getConfFileRe runs a SAX parse with
 * OmpSettingsHandler and returns the handler's settings list, or null if opening or parsing fails.
 */
package com.cmcc.omp.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class ConfParser {
	public static String getConfFile(Context context){
		String str = "";
		try {
			InputStream is = context.getAssets().open("OmpClientSettings.xml");
			// The buffer is sized from available() and filled by a single read call.
			int len = is.available();
			byte[] bytes = new byte[len];
			is.read(bytes);
			is.close();
			str = new String(bytes, "UTF-8");

		} catch (IOException e) {
			e.printStackTrace();
		}
		return str;
	}
	
	public static List getConfFileRe(Context context){
		SAXParser mSAXParser = null;
		OmpSettingsHandler handler = null;
		List list = null;
		try {
			InputStream is = context.getAssets().open("OmpClientSettings.xml");
			mSAXParser = SAXParserFactory.newInstance().newSAXParser();
			handler = new OmpSettingsHandler();
			mSAXParser.parse(is, handler);
			is.close();
			list = handler.getSettingsList();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
}
