/*
 * Reads and writes string values in a private SharedPreferences file. init must run first, since
 * every accessor goes through the static prefs field.
 */
package com.cmcc.omp.security;

import android.content.Context;
import android.content.SharedPreferences;

/*计费客户端本地保存的授权信息*/
class CmccOmpSharedPreferences {
	private static SharedPreferences prefs;

	static void init(Context context) {
		prefs = context.getSharedPreferences("cmcc_omp", Context.MODE_PRIVATE);
	}

	private static String get(String key) {
		// A key that was never saved gives null.
		return prefs.getString(key, null);
	}

	static String getCounter() {
		return get("counter");
	}

	static String getSeed() {
		return get("seed");
	}

	static String getTokenSeed() {
		return get("tokenseed");
	}

	static String getPassword() {
		return get("password");
	}

	static String getSessionId() {
		return get("sessionid");
	}

	static String getTokenId() {
		return get("tokenid");
	}

	static String getRandomKey() {
		return get("randomkey");
	}

	static String getPid() {
		return get("pid");
	}

	static void savePid(String pid) {
		// commit writes synchronously and blocks the caller until the write finishes. Its boolean
		// result is dropped.
		prefs.edit().putString("pid", pid).commit();
	}

	static void setPid(String pid) {
		savePid(pid);
	}
}
