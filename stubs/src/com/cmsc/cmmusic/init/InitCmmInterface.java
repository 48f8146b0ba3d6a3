// Stand-in for the China Mobile music SDK's start-up: reports the init result and the billing state.
package com.cmsc.cmmusic.init;

import android.content.Context;

import com.cmsc.cmmusic.common.CPManagerInterface;

import java.util.Hashtable;

public class InitCmmInterface {

	public static Hashtable<String, String> initCmmEnv(Context context) {
		Hashtable<String, String> result = new Hashtable<String, String>();
		result.put("code", "0");
		result.put("desc", CPManagerInterface.paid ? "初始化成功，已订购" : "初始化成功，未订购");
		return result;
	}
}
