/*
 * Shows a downloaded image inside a WebView by building a small HTML page that points at the local
 * file, sized to a fixed share of the screen width. setImage loads that page and, when the image's
 * type is 2, starts runningPosition on a background thread. That loop checks once a second whether
 * the widget overlaps the screen and posts positionCallback to the UI thread, which shows the
 * WebView or the ProgressBar, never both. onDestory clears running so the loop ends.
 */
package com.ralrelix.funny.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.android.gf.PDM;
import com.android.gf.PDMRunnable;
import com.android.gf.data.DBClass;
import com.android.gf.widget.WImage;
import com.android.gf.widget.Widget;
import com.ralrelix.funny.db.DBSqlite;
import com.ralrelix.funny.web.WebService;
import com.ralrelix.funny2.R;

@SuppressLint("NewApi")
public class GIFView extends Widget<DBSqlite, WebService> {
	private WebView view;
	private ProgressBar bar;
	private WImage image;
	/**
	 * Volatile because onDestory writes it on one thread while the polling loop reads it on
	 * another.
	 */
	private volatile boolean running = true;
	
	private PDMRunnable positionCallback = new PDMRunnable() {

		@Override
		public void execute(DBClass data) throws Exception {
			// Runs through the handler on the UI thread; the progress bar is shown whenever the
			// web view is not VISIBLE.
			int visibility = data.getInt("visibility");
			view.setVisibility(visibility);
			bar.setVisibility(visibility==View.VISIBLE?View.GONE:View.VISIBLE);
		}
		
	};
	
	public GIFView(Context context) {
		super(context,R.layout.widget_gif);
	}
	
	@Override
	public void onDestory(){
		running = false;
	}

	@Override
	protected void onBindView() {
		view = findViewById(R.id.html_wv,WebView.class);
		bar = findViewById(R.id.wait_pg,ProgressBar.class);
	}

	@Override
	protected void onBindData() {
		view.setVerticalScrollBarEnabled(false);
		view.setHorizontalScrollBarEnabled(false);
	}
	
	// Polls the on-screen position once a second and shows the web view only while it is visible
	public void runningPosition(){
		while(running){
			int[] location = new int[2];
			base.getLocationInWindow(location);
			int y=location[1];
			// Counts as visible when the top edge is at or above the screen bottom and the bottom
			// edge is at or below the screen top; e.g. y = -300 with a real height of 400 ends at
			// 100, so it is still visible.
			if(y<=PDM.SCREEN_HEIGHT && (y+image.getRealHeight()>=0)){
				positionCallback.set("visibility", View.VISIBLE);
			}else{
				positionCallback.set("visibility", View.INVISIBLE);
			}
			handler.post(positionCallback);
			sleepThread(1000);
		}
	}
	
	public void setImage(WImage image){
		this.image = image;
		// Target width is 268/320 of the screen; multiplying first keeps integer precision, e.g.
		// 480 * 268 = 128640, / 320 = 402.
		int w = PDM.SCREEN_WIDTH*268/320;
		int imgw = image.getSourceWidth();
		int h = 0;
		// A zero source width would divide by zero, so the height then stays 0.
		if(imgw!=0)
			h = w*image.getSourceHeight()/imgw;
		String imageUrl = "file:///"+image.getFile().getAbsolutePath();
		String data = "<HTML><body style='margin:0px;padding-left:0px;padding-bottom:10px'><center>"+
				"<IMG src=\""+imageUrl+"\"width=\""+w/view.getScale()*0.9+"px\" height=\""+h/view.getScale()*0.9+"px\"/></center></body>";
        
        view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  
        view.loadDataWithBaseURL(imageUrl,data, "text/html", "utf-8", null);
        
        bar.setVisibility(View.GONE);
		if(image.getType() == 2){
			// image is assigned above before the thread starts, so runningPosition can read its
			// real height.
			startThread("runningPosition",this);
		}
	}
}
