/*
 * One tappable row of text in a list, which opens ContentActivity for its news id with a slide-in
 * animation. The owner calls setNewsID and setText after creating it; the id is read only at tap
 * time, so it may be set at any point before the row is tapped.
 */
package com.ralrelix.funny.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.android.gf.ListenBinder;
import com.android.gf.listener.TouchShadowListener;
import com.android.gf.widget.Widget;
import com.ralrelix.funny.ContentActivity;
import com.ralrelix.funny.db.DBSqlite;
import com.ralrelix.funny.web.WebService;
import com.ralrelix.funny2.R;

public class TrendsItem extends Widget<DBSqlite, WebService>{
	
	private int newsid;
	
	private TextView xt_content;

	public TrendsItem(Context context) {
		// The extra true argument is passed to the Widget constructor here, while the other
		// widgets in this document use the two-argument form.
		super(context, R.layout.item_praise,true);
	}

	@Override
	protected void onBindView() {
		xt_content = findViewById(R.id.content_xt, TextView.class);
	}

	@Override
	protected void onBindListener() {
		ListenBinder.bind(this, new TouchShadowListener(TouchShadowListener.Shadow.COLOR) {
			@Override
			public void onClick() {
				// The context is later cast to Activity for the transition, so the row must be
				// built with an Activity context.
				Intent intent = new Intent(context,ContentActivity.class);
				intent.putExtra("newsid", newsid);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_static);
			}
		});
	}
	
	public void setNewsID(int newsid){
		this.newsid = newsid;
	}
	
	public void setText(String text){
		xt_content.setText(text);
	}

}
