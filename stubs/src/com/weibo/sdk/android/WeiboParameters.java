// Stand-in for the Sina Weibo SDK's request parameters: a map from name to value.
package com.weibo.sdk.android;

import java.util.LinkedHashMap;

public class WeiboParameters extends LinkedHashMap<String, String> {

	public void add(String key, String value) {
		put(key, value);
	}
}
