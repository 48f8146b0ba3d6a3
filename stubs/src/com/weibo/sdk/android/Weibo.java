// Stand-in for the Sina Weibo SDK's entry object: one shared instance for the app.
package com.weibo.sdk.android;

public class Weibo {

	private static Weibo instance;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl, String scope) {
		if (instance == null)
			instance = new Weibo();
		return instance;
	}
}
