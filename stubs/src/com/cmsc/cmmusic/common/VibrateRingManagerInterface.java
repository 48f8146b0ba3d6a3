// Stand-in for the China Mobile music SDK's ringtones: free previews, billed orders.
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.cmsc.cmmusic.common.data.DownloadResult;
import com.cmsc.cmmusic.common.data.OrderResult;

public class VibrateRingManagerInterface {

	public static DownloadResult getRingPrelisten(Context context, String musicId) {
		return new DownloadResult(CPManagerInterface.SUCCESS, "试听", "http://127.0.0.1:18080/Funny/music/" + musicId + "_pre.mp3");
	}

	public static void queryVibrateRingDownloadUrl(Context context, String musicId, CMMusicCallback<OrderResult> callback) {
		CPManagerInterface.order(musicId, callback);
	}
}
