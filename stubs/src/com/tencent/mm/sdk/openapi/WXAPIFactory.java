// Stand-in for the WeChat SDK's factory: the handle remembers the registered app id and keeps every request sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WXAPIFactory {

	public static volatile String registeredAppId;
	public static final List<SendMessageToWX.Req> sent = new CopyOnWriteArrayList<SendMessageToWX.Req>();

	/**
	 * checkSignature is ignored here; the WeChat SDK uses it to verify the app's signing
	 * certificate.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				registeredAppId = appId;
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				return registeredAppId != null && sent.add(req);
			}
		};
	}
}
