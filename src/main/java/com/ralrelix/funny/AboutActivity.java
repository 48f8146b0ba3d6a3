/*
 * Shows the framework's version string on an about screen and closes it with a slide-out
 * animation.
 */
package com.ralrelix.funny;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.gf.PDM;
import com.android.gf.PDMActivity;
import com.ralrelix.funny.db.DBSqlite;
import com.ralrelix.funny.web.WebService;
import com.ralrelix.funny2.R;

public class AboutActivity extends PDMActivity<DBSqlite, WebService> {
	private TextView text;
	private Button backBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The lookups below need the activity_about layout passed here.
		super.onCreate(savedInstanceState, R.layout.activity_about);
		text = findViewById(R.id.text, TextView.class);
		backBtn = findViewById(R.id.back_bt, Button.class);
		text.setText(PDM.VERSION);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_static, R.anim.slide_left_out);
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_static, R.anim.slide_left_out);
	}
}
