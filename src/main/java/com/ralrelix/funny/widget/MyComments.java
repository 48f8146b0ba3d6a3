/*
 * Lists the comments the current user has written, each as a CommentItem that shows the title of
 * its news. list fetches a page and passes each entry to createComment. Tapping a row opens that
 * news in ContentActivity. A long press on the user's own comment broadcasts SHOW_QDIALOG with the
 * comment id to TrendsActivity. The click and long-press listeners coordinate through the item's
 * long-click flag.
 */
package com.ralrelix.funny.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.android.gf.net.OnWebCallback;
import com.android.gf.receiver.Broad;
import com.android.gf.util.DateUtil;
import com.ralrelix.funny.ContentActivity;
import com.ralrelix.funny.TrendsActivity;
import com.ralrelix.funny.TrendsReceiver;
import com.ralrelix.funny2.R;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyComments extends Trends {
	private SmallTitle v_st;
	private CommentItem.OnClickListener commnetClickListener = new CommentItem.OnClickListener(){

		@Override
		public void onClick(CommentItem item) {
			// The long-press listener sets this flag, so the click that follows a long press only
			// clears it instead of opening the content page.
			if(!item.getLongClick()){
				Intent intent = new Intent(context,ContentActivity.class);
				intent.putExtra("newsid", item.getNewsID());
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_static);
			}
			item.setLongClick(false);
		}
		
	};
	private CommentItem.OnLongClickListener commentLongClickListener = new CommentItem.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(CommentItem item) {
			// Only the comment's author, whose userid matches from_user_id, triggers the
			// broadcast; other users' long presses do nothing.
			if(item.getUserID() == getCurrentUser().getInt("userid")){
				item.setLongClick(true);
				Broad broad = new Broad(1,TrendsActivity.class,TrendsReceiver.SHOW_QDIALOG);
				broad.setParam("commentid",item.getCommentID());
				broad.send(context);
			}
			return false;
		}
	};

	public MyComments(Context context) {
		super(context);
	}
	
	@Override
	protected void onBindView() {
		super.onBindView();
		v_st = new SmallTitle(context);
	}
	@Override
	protected void onBindListener() {
		super.onBindListener();
	}
	@Override
	public void list(final boolean delete){
		if(delete){
			wscroll.clearChilds();
		}
		int userid = getCurrentUser().getInt("userid");
		getWebService().getMyCommentList(userid, current, pagesize, new OnWebCallback() {
			@Override
			public void onSuccess(JSONObject obj) throws JSONException {
				String code = obj.getString("code");
				// An empty code is treated as success, just like CODE_0000.
				if(code.equals("")||code.equals("CODE_0000")){
					// On a fresh list, a SmallTitle header with its text hidden goes in first, so
					// the comment rows follow it.
					if(delete){
						v_st.setTextVisibility(View.GONE);
						wscroll.addChild(v_st);
					}
					JSONArray array = obj.getJSONArray("data");
					for(int i=0;i<array.length();i++){
						JSONObject data = array.getJSONObject(i);
						createComment(data,-1);
					}
					hideStateImg();
				}else{
					// A failure code shows the no-comments image only when the list is empty, so
					// rows already loaded stay on screen.
					if(wscroll.getChildLength()==0){
						showStateImg(R.drawable.nocomment,235,275);
					}
				}
				wscroll.completeStateChange();
			}

			@Override
			public void onException() {
				wscroll.completeStateChange();
				showStateImg(R.drawable.nonet,215,198);
			}
			
		});
	}
	/**
	 * index -1 appends the item. Any other index inserts it at that position, and an empty list
	 * first gets the header titled "评论 1" ("Comments 1").
	 */
	private void createComment(JSONObject data,int index) throws JSONException{
		CommentItem item = new CommentItem(context);
		item.setContent(data.getString("content"));
		item.setNickname(data.getString("nickname"));
		item.setPraise(data.getInt("praise_count"));
		item.setPraise(data.getInt("ispraise")!=0);
		item.setCommentID(data.getInt("comment_id"));
		item.setNewsID(data.getInt("news_id"));
		item.setUserID(data.getInt("from_user_id"));
		item.setHeadImage(data.getString("headurl"));
		// create_at must match the given pattern; countTimeByMin then gives the time elapsed from
		// it to now.
		Date last = DateUtil.toDate(data.getString("create_at"),"yyyy-MM-dd HH:mm:ss");
		item.setTime(DateUtil.countTimeByMin(new Date(), last));
		item.setOnLongClickListener(commentLongClickListener);
		item.setOnClickListener(commnetClickListener);
		item.setTitleVisibility(View.VISIBLE);
		item.setTitle(data.getString("news_content"));
		if(index==-1)
			wscroll.addChild(item);
		else{
			if(wscroll.getChildLength()==0){
				v_st.setText("评论 1");
				wscroll.addChild(v_st);
			}
			wscroll.addChild(item, index);
		}
	}
}
