/*
 * Displays a single title line. setText shows any object through String.valueOf, so null appears
 * as "null", and setTextVisibility shows or hides only the text view, not the widget.
 */
package com.ralrelix.funny.widget;

import android.content.Context;
import android.widget.TextView;

import com.android.gf.widget.Widget;
import com.ralrelix.funny.db.DBSqlite;
import com.ralrelix.funny.web.WebService;
import com.ralrelix.funny2.R;

public class SmallTitle extends Widget<DBSqlite, WebService> {
	
	private TextView xt_title;

	public SmallTitle(Context context) {
		super(context, R.layout.widget_title);
	}

	@Override
	protected void onBindView() {
		xt_title = findViewById(R.id.title_xt, TextView.class);
	}
	
	public void setText(Object object){
		xt_title.setText(String.valueOf(object));
	}
	
	public void setTextVisibility(int visible){
		xt_title.setVisibility(visible);
	}

}
