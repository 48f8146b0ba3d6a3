// Stand-in for the Sina Weibo SDK's single sign-on: signs the stand-in account in with a fresh token.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.net.AsyncWeiboRunner;

public class SsoHandler {

	// when set, the user turns the sign-in down
	public static boolean refuse;

	public SsoHandler(Activity activity, Weibo weibo) {
	}

	public void authorize(final WeiboAuthListener listener, String packageName) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (refuse) {
					listener.onCancel();
					return;
				}
				Bundle values = new Bundle();
				values.putString("access_token", AsyncWeiboRunner.issueToken());
				values.putString("expires_in", String.valueOf(AsyncWeiboRunner.TOKEN_LIFE));
				values.putString("uid", AsyncWeiboRunner.UID);
				listener.onComplete(values);
			}
		});
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
