/*
 * Base screen with a back button that finishes with a slide-out animation, a settable title and a
 * wait dialog registered under "wait". It sets no layout itself, so the layout it is created with
 * must contain back_bt, base_layout and title_xt.
 */
package com.ralrelix.funny;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.gf.ListenBinder;
import com.android.gf.PDMActivity;
import com.android.gf.listener.TouchShadowListener;
import com.ralrelix.funny.db.DBSqlite;
import com.ralrelix.funny.web.WebService;
import com.ralrelix.funny.widget.WaitDialog;
import com.ralrelix.funny2.R;

public class WScrollActivity extends PDMActivity<DBSqlite, WebService> {
	private TextView xt_title;
	private Button bt_back;
	private ViewGroup base;
	/**
	 * Protected, so subclasses can reach the wait dialog directly as well as through the "wait"
	 * key.
	 */
	protected WaitDialog dialog;

	@Override
	protected void onBindView() {
		bt_back = findViewById(R.id.back_bt, Button.class);
		base = findViewById(R.id.base_layout, ViewGroup.class);
		xt_title = findViewById(R.id.title_xt, TextView.class);
		dialog = (WaitDialog) new WaitDialog(this).addTo(base, 0);
		registerWidget("wait", dialog);
	}
	
	@Override
	protected void onBindListener() {
		ListenBinder.bind(bt_back, new TouchShadowListener(TouchShadowListener.Shadow.FILTER) {
			@Override
			public void onClick() {
				finish();
			}
		});
	}
	
	/**
	 * Works only after onBindView has looked up xt_title.
	 */
	public void setTitle(String text) {
		xt_title.setText(text);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_static, R.anim.slide_left_out);
	}

}
