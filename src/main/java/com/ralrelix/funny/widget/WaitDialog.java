/*
 * Progress dialog that gives the generic WDialog base, typed with DBSqlite and WebService, the
 * widget_progress layout instead of its default one.
 */
package com.ralrelix.funny.widget;

import android.content.Context;

import com.android.gf.widget.WDialog;
import com.ralrelix.funny.db.DBSqlite;
import com.ralrelix.funny.web.WebService;
import com.ralrelix.funny2.R;

/**
 * 等待对话框,继承WDialog。替换初始化的布局为自定义布局
 * 继承WDialog 实现自定义对话框。详见WDialog
 *
 */
public class WaitDialog extends WDialog<DBSqlite, WebService> {

	public WaitDialog(Context context) {
		super(context, R.layout.widget_progress);
	}
}
