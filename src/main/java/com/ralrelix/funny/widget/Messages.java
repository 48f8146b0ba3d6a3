/*
 * Fills the inherited scroll list with the current user's notifications, one page at a time using
 * current and pagesize. Each entry in the response's data array becomes a TrendsItem whose text
 * names the sender and the action and which carries its news id.
 */
package com.ralrelix.funny.widget;

import android.content.Context;

import com.android.gf.net.OnWebCallback;
import com.ralrelix.funny2.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Messages extends Trends{

	public Messages(Context context) {
		super(context);
	}
	@Override
	protected void onBindView() {
		super.onBindView();
	}
	@Override
	protected void onBindListener() {
		super.onBindListener();
	}
	@Override
	public void list(boolean delete){
		// true rebuilds the list from scratch; false appends the page below the existing rows.
		if(delete){
			wscroll.clearChilds();
		}
		int userid = getCurrentUser().getInt("userid");
		getWebService().getMyMessages(userid, current, pagesize, new OnWebCallback() {
			
			@Override
			public void onSuccess(JSONObject obj) throws JSONException {
				if(obj.getString("code").equals("CODE_0000")){
					JSONArray array = obj.getJSONArray("data");
					// The no-messages image appears only if nothing is listed yet, so an empty
					// later page keeps the rows already shown.
					if(array.length()==0){
						if(wscroll.getChildLength()==0)
							showStateImg(R.drawable.nomsg,215,198);
					}else{
						hideStateImg();
					}
					for(int i=0;i<array.length();i++){
						JSONObject data = array.getJSONObject(i);
						TrendsItem item = new TrendsItem(context);
						int type = data.getInt("type");
						String nickname = data.getString("nickname");
						// Type 0 reads "commented on your reply"; any other type reads "strongly
						// agrees with your comment".
						String text = nickname+(type==0?"评论了你的回复":"非常赞同你的评论");
						item.setText(text);
						item.setNewsID(data.getInt("news_id"));
						wscroll.addChild(item);
					}
				}
				// Reached for every response, including codes other than CODE_0000, so the scroll
				// view always leaves its loading state.
				wscroll.completeStateChange();
			}

			@Override
			public void onException() {
				wscroll.completeStateChange();
				showStateImg(R.drawable.nonet, 215, 198);
			}
			
		});
	}
}
