// Stand-in for the Tencent Weibo SDK's sign-in: signs the stand-in account in and remembers the tokens it issued.
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AuthHelper {

	public static final String NAME = "funny_tester";
	public static final String OPEN_ID = "8c4a2e0b6f1d3e5a7c9b1d3f5e7a9c0b";
	public static final long TOKEN_LIFE = 7 * 24 * 3600;

	private static final Set<String> issued = ConcurrentHashMap.newKeySet();
	private static OnAuthListener listener;

	public static void register(Context context, long appid, String appSecret, OnAuthListener listener) {
		AuthHelper.listener = listener;
	}

	/**
	 * Unlike the real SDK, which signs in through the Weibo client, this stub opens nothing and
	 * always succeeds with a random token.
	 */
	public static void auth(Context context, String s) {
		final OnAuthListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				WeiboToken token = new WeiboToken();
				token.accessToken = UUID.randomUUID().toString().replace("-", "");
				token.expiresIn = TOKEN_LIFE;
				token.openID = OPEN_ID;
				issued.add(token.accessToken);
				l.onAuthPassed(NAME, token);
			}
		});
	}

	public static boolean isIssued(String accessToken) {
		return accessToken != null && issued.contains(accessToken);
	}
}
