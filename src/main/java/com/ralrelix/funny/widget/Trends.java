/*
 * Base for paged lists shown in an AutoVerticalScroll. The scroll's refresh and load events reset
 * or advance the page number current and call the subclass's list, which fetches that page.
 * execute restarts from page 1 with an empty list. showStateImg and hideStateImg let subclasses
 * place a centred status image over the list.
 */
package com.ralrelix.funny.widget;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.gf.PDM;
import com.android.gf.widget.AutoVerticalScroll;
import com.android.gf.widget.Widget;
import com.ralrelix.funny.db.DBSqlite;
import com.ralrelix.funny.web.WebService;
import com.ralrelix.funny2.R;

public abstract class Trends extends Widget<DBSqlite, WebService>{
	
	protected AutoVerticalScroll wscroll;
	/**
	 * The page number is 1-based, and every subclass request in this document passes pagesize 10
	 * with it.
	 */
	protected int current = 1,pagesize = 10;
	protected ImageView im_state;

	public Trends(Context context) {
		super(context, R.layout.widget_praise);
	}

	@Override
	protected void onDestory() {
		// Passes the widget's teardown on to the scroll view.
		wscroll.onDestory();
	}

	@Override
	protected void onBindView() {
		wscroll = findViewById(R.id.wscroll, AutoVerticalScroll.class);
	}
	
	@Override
	protected void onBindListener() {
		wscroll.setOnStateChangeListener(new AutoVerticalScroll.OnStateChangeListener() {
			@Override
			public void onRefresh() {
				// onRefresh restarts at page 1 with is_refresh true; onLoad advances one page with
				// is_refresh false, so results are appended.
				current = 1;
				list(true);
			}
			
			@Override
			public void onLoad() {
				current++;
				list(false);
			}
		});
	}

	public void execute(){
		wscroll.clearChilds();
		current = 1;
		list(true);
	}
	
	public abstract void list(boolean is_refresh);
	
	// Sizes are given for a 320 wide screen and scaled to the real width
	protected void showStateImg(int rid,int w,int h){
		int wid,hei;
		// Both sides scale by the screen width, which keeps the aspect ratio: on a 640-wide
		// screen, 215 by 198 becomes 430 by 396.
		wid = PDM.SCREEN_WIDTH*w/320;
		hei = PDM.SCREEN_WIDTH*h/320;
		
		Log.e("", wid+","+hei);
		
		// The image view is created and added once, then reused with a new size and drawable on
		// later calls.
		if(im_state == null){
			im_state = new ImageView(context);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(wid, hei);
			params.gravity = Gravity.CENTER;
			add(im_state);
			im_state.setLayoutParams(params);
		}else{
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) im_state.getLayoutParams();
			params.width = wid;
			params.height = hei;
			im_state.setLayoutParams(params);
		}
		im_state.setBackgroundResource(rid);
		im_state.setVisibility(View.VISIBLE);
	}
	
	protected void hideStateImg(){
		if(im_state != null){
			im_state.setVisibility(View.GONE);
		}
	}
}
