/*
 * Holds app-wide settings: a mutable WIFI flag, cache folders under /sdcard and a share length
 * limit.
 */
package com.ralrelix.funny.db;

import android.annotation.SuppressLint;

@SuppressLint("SdCardPath")
public class Const {
	
	/**
	 * Not final, so it can be changed at runtime.
	 */
	public static boolean           WIFI                    = true;                     
	
	//根目录
	private static final String		SDCARD					= "/sdcard";
	
	//系统文件夹
	public static final String		PATH_CACHE				= SDCARD + "/funny/";
	
	//逻辑文件夹
	public static final String		PATH_CACHE_PIC_HEAD		= PATH_CACHE + "image/head/";
	/**
	 * Concatenation gives /sdcard/funny/image/head/ and /sdcard/funny/image/low/, each ending in a
	 * slash so file names can be appended.
	 */
	public static final String		PATH_CACHE_PIC_LOW		= PATH_CACHE + "image/low/";
	
	public static final int			MAX_SHARE_LEN			= 140;
	
}
