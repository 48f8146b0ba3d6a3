/*
 * Lists the current user's praises in the scroll view that Trends manages, with one TrendsItem per
 * entry that opens its news item when tapped. Trends drives paging by setting current and calling
 * list; this class then requests that page from the web service and appends the results.
 */
package com.ralrelix.funny.widget;

import android.content.Context;

import com.android.gf.net.OnWebCallback;
import com.android.gf.widget.AutoVerticalScroll;
import com.ralrelix.funny2.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Praises extends Trends{

	public Praises(Context context) {
		super(context);
	}
	
	@Override
	protected void onBindView() {
		// Binds the same view as Trends.onBindView, but does so without calling super.
		wscroll = findViewById(R.id.wscroll, AutoVerticalScroll.class);
	}
	
	@Override
	protected void onBindListener() {
		super.onBindListener();
	}

	@Override
	public void list(final boolean is_refresh) {
		if(is_refresh){
			// A refresh starts from an empty list; a load keeps the earlier pages and appends to
			// them.
			wscroll.clearChilds();
		}
		
		int userid = getCurrentUser().getInt("userid");
		getWebService().getPraiseList(userid, current, pagesize, new OnWebCallback() {
			@Override
			public void onSuccess(JSONObject json) throws JSONException {
				String code = json.getString("code");
				if(code.equals("CODE_0000")){
					JSONArray array = json.getJSONArray("data");
					for(int i=0;i<array.length();i++){
						JSONObject data = array.getJSONObject(i);
						TrendsItem item = new TrendsItem(context);
						
						String str;
						// Entries whose news_type is 2 show the fixed "点击查看" text instead of their
						// content; every row is prefixed with its sort_name and a colon.
						if(data.getInt("news_type") == 2){
							str = "点击查看";
						}else{
							str = data.getString("content");
						}
						
						String sortname = data.getString("sort_name");
						item.setText(sortname+":"+str);
						item.setNewsID(data.getInt("news_id"));
						wscroll.addChild(item);
					}
					hideStateImg();
				}else{
					// A non-success code shows the nomsg image only when nothing is listed yet, so
					// a failed later page leaves the earlier items visible.
					if(wscroll.getChildLength() == 0){
						showStateImg(R.drawable.nomsg,215,198);
					}
				}
				// Ends the scroll view's refresh or load state after every response, and after an
				// exception as well.
				wscroll.completeStateChange();
			}
			@Override
			public void onException() {
				wscroll.completeStateChange();
				showStateImg(R.drawable.nonet,215,198);
			}
		});
	}
}
