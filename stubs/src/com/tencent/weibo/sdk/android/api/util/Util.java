// Stand-in for the Tencent Weibo SDK's utilities: the app's key pair and the SDK's saved sign-in values.
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;

import java.util.Properties;

public class Util {

	public static Properties getConfig() {
		Properties config = new Properties();
		config.setProperty("APP_KEY", "801346821");
		config.setProperty("APP_KEY_SEC", "5c1f0ad8e79e4b6d9a3c2f7be04d18a6");
		return config;
	}

	public static void saveSharePersistent(Context context, String key, String value) {
		context.getSharedPreferences("tencent_weibo", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
