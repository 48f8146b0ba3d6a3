// Stand-in for QQ Connect: keeps the last Qzone share and answers it as accepted on the caller's thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.Collections;

import org.json.JSONObject;

public class Tencent {

	public static volatile Bundle lastShare;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		lastShare = params;
		listener.onComplete(new JSONObject(Collections.singletonMap("ret", 0)));
	}
}
