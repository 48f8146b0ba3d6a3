// Stand-in for the Tencent Weibo SDK's posting API: keeps what was posted with a token AuthHelper issued.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeiboAPI {

	// {content, picUrl, accessToken} of every accepted post
	public static final List<String[]> posted = new CopyOnWriteArrayList<String[]>();

	private String accessToken;

	public WeiboAPI(String accessToken) {
		this.accessToken = accessToken;
	}

	public void addWeibo(Context context, String content, String picUrl, final HttpCallback callback) {
		final String result;
		// Only this stub's issued tokens pass, checked locally; the real API sends the post to the
		// server.
		if (AuthHelper.isIssued(accessToken)) {
			posted.add(new String[] { content, picUrl, accessToken });
			result = "{\"ret\":0,\"msg\":\"ok\"}";
		} else
			result = "{\"ret\":1,\"msg\":\"invalid token\"}";
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(result);
			}
		});
	}
}
