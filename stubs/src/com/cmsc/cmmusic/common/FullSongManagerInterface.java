// Stand-in for the China Mobile music SDK's full-song orders (billed like every order).
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.cmsc.cmmusic.common.data.OrderResult;

public class FullSongManagerInterface {

	public static void getFullSongDownloadUrl(Context context, String musicId, CMMusicCallback<OrderResult> callback) {
		CPManagerInterface.order(musicId, callback);
	}
}
