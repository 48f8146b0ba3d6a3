/*
 * Holds a private helper that shows a confirm dialog and, when confirm is pressed, calls
 * TuijianMusicActivity.ParameterCallback with the song id. Two public static methods take a
 * context, ids and callbacks, and their bodies contain no statements.
 */
package com.ralrelix.funny.util.zhongyin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.data.Result;

public class DialogUtil {
	private void showParameterDialog(Context context, String title,
			final String music_no, final TuijianMusicActivity.ParameterCallback callback) {
		new AlertDialog.Builder(context).setTitle(title)
				.setMessage("是否要" + title + "？点击确定查看详细信息")
				.setNegativeButton("取消", null)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A null callback makes confirm a plain close. Cancel has no listener and
						// only dismisses the dialog.
						if (null != callback)
							callback.callback(music_no);
					}
				}).show();
	}

	public static void openCPMonthByNet(Context mContext,
			final String serviceId, final boolean prioritySendSms,
			final CMMusicCallback<Result> callback) {

	}
	public static void showParameterDialogUtil(Context context, String title,
			final String music_no, final TuijianMusicActivity.ParameterCallback callback) {
		
	}
}
