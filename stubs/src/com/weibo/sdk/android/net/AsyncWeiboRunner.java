// Stand-in for the Sina Weibo SDK's request runner: answers the API from the tokens it issued and keeps what was posted.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class AsyncWeiboRunner {

	public static final String UID = "1850004321";
	public static final String SCREEN_NAME = "搞笑测试号";
	public static final long TOKEN_LIFE = 7 * 24 * 3600;

	// params of every accepted statuses/update.json and statuses/upload_url_text.json
	public static final List<WeiboParameters> posted = new CopyOnWriteArrayList<WeiboParameters>();

	// access token -> expiry time in ms
	private static final Map<String, Long> tokens = new ConcurrentHashMap<String, Long>();

	public static String issueToken() {
		String token = "2.00" + UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, System.currentTimeMillis() + TOKEN_LIFE * 1000);
		return token;
	}

	/**
	 * The SDK sends this request over HTTP, but here the reply is built locally on a new thread,
	 * and httpMethod is ignored.
	 */
	public static void request(final String url, final WeiboParameters params, String httpMethod, final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response;
				try {
					response = answer(url, params);
				} catch (WeiboException e) {
					listener.onError(e);
					return;
				}
				listener.onComplete(response);
			}
		}).start();
	}

	private static String answer(String url, WeiboParameters params) throws WeiboException {
		String token = params.get("access_token");
		Long expiry = token == null ? null : tokens.get(token);
		long left = expiry == null ? 0 : (expiry - System.currentTimeMillis()) / 1000;
		if (left <= 0)
			throw new WeiboException("invalid_access_token: " + token);
		if (url.endsWith("/2/users/show.json"))
			return "{\"id\":" + UID + ",\"screen_name\":" + JSONObject.quote(SCREEN_NAME)
					+ ",\"profile_image_url\":\"http://127.0.0.1:18080/Funny/img/sina_" + UID + ".png\"}";
		if (url.endsWith("/oauth2/get_token_info"))
			return "{\"uid\":" + UID + ",\"expire_in\":" + left + "}";
		if (url.endsWith("/2/statuses/update.json") || url.endsWith("/2/statuses/upload_url_text.json")) {
			posted.add(params);
			return "{\"id\":" + posted.size() + ",\"text\":" + JSONObject.quote(params.get("status")) + "}";
		}
		throw new WeiboException("unknown api: " + url);
	}
}
