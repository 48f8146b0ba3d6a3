// Stand-in for the China Mobile music SDK's billing: orders answer unpaid unless the user has paid.
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cmsc.cmmusic.common.data.OrderResult;

public class CPManagerInterface {

	public static final String SUCCESS = "000000";
	public static final String NOT_ORDERED = "300002";

	// whether the user has paid; only set by hand, never by the app
	public static volatile boolean paid;

	public static void queryCPVibrateRingTimeDownloadUrl(Context context, String musicId, CMMusicCallback<OrderResult> callback) {
		order(musicId, callback);
	}

	static void order(String musicId, final CMMusicCallback<OrderResult> callback) {
		final OrderResult result = paid
				? new OrderResult(SUCCESS, "订购成功", "http://127.0.0.1:18080/Funny/music/" + musicId + ".mp3")
				: new OrderResult(NOT_ORDERED, "未订购该业务", null);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.operationResult(result);
			}
		});
	}
}
