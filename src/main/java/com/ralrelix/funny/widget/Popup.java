/*
 * Shows a small pop-up with three actions on one comment: praise, reply, and a third action on the
 * bt_jb button. The caller fills in the setters before any button is tapped, because the click
 * handlers read those fields: the news, author and comment IDs, the author's nickname, the current
 * praise state, and the TextView holding the praise count. Praise goes to the web service, and
 * praiseCallback rewrites the count and flips isPraise. Reply sends a Broad aimed at
 * CommentActivity. The bt_jb button opens LoginActivity or sends a Broad aimed at MainActivity.
 * Each path ends by hiding the pop-up.
 */
package com.ralrelix.funny.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.gf.ListenBinder;
import com.android.gf.listener.TouchShadowListener;
import com.android.gf.net.OnWebCallback;
import com.android.gf.receiver.Broad;
import com.android.gf.widget.Widget;
import com.ralrelix.funny.CommentActivity;
import com.ralrelix.funny.CommentReceiver;
import com.ralrelix.funny.LoginActivity;
import com.ralrelix.funny.MainActivity;
import com.ralrelix.funny.db.DBSqlite;
import com.ralrelix.funny.web.WebService;
import com.ralrelix.funny2.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Popup extends Widget<DBSqlite, WebService>{
	
	private Button bt_praise,bt_reply,bt_jb;
	private String nickname;
	private int newsID,userID,commentID;
	/**
	 * Whether the current user has already praised this comment; praiseCallback reads it to choose
	 * between adding and removing one, then flips it.
	 */
	private boolean isPraise;
	/**
	 * Label outside the pop-up showing the count as a number followed by " 赞", or empty;
	 * praiseCallback parses it and writes the new count back.
	 */
	private TextView xt_praise;

	public Popup(Context context) {
		super(context, R.layout.widget_pop);
	}
	
	public void setNickname(String nickname){
		this.nickname = nickname;
	}
	
	public void setNewsID(int newsID){
		this.newsID = newsID;
	}
	
	public void setUserID(int userID){
		this.userID = userID;
	}
	
	public void setCommentID(int commentID){
		this.commentID = commentID;
	}
	
	public void setPraise(boolean isPraise){
		this.isPraise = isPraise;
	}
	
	public void setPraiseView(TextView xt_praise){
		this.xt_praise = xt_praise;
	}

	@Override
	protected void onBindView() {
		bt_praise = findViewById(R.id.praise_bt, Button.class);
		bt_reply = findViewById(R.id.reply_bt, Button.class);
		bt_jb = findViewById(R.id.jb_bt, Button.class);
	}

	@Override
	protected void onBindListener() {
		ListenBinder.bind(bt_praise, new TouchShadowListener(TouchShadowListener.Shadow.FILTER) {
			@Override
			public void onClick() {
				// Sends the news and comment IDs, the logged-in user's id and the comment author's
				// id (userID); the result arrives in praiseCallback.
				getWebService().praiseComment(newsID, commentID, getCurrentUser().getInt("userid"), userID, praiseCallback);
			}
		});
		
		ListenBinder.bind(bt_reply, new TouchShadowListener(TouchShadowListener.Shadow.FILTER) {
			@Override
			public void onClick() {
				// Passes the author's nickname, the author's id and the comment id to
				// CommentActivity, together with the CommentReceiver.SHOW_SOFTINPUT value.
				Broad broad = new Broad(3, CommentActivity.class, CommentReceiver.SHOW_SOFTINPUT);
				broad.setParam("nickname", nickname);
				broad.setParam("touserid", userID);
				broad.setParam("commentid", commentID);
				broad.send(context);
				setVisibility(View.GONE);
			}
		});
		
		ListenBinder.bind(bt_jb, new TouchShadowListener(TouchShadowListener.Shadow.FILTER) {
			@Override
			public void onClick() {
				setVisibility(View.GONE);
				// A userid of 0 is treated as no logged-in user, so LoginActivity opens with
				// is_warn, the news id and the comment id; otherwise the same IDs go to
				// MainActivity in a Broad.
				if(getCurrentUser().getInt("userid") == 0){
					Intent intent = new Intent(context,LoginActivity.class);
					intent.putExtra("is_warn", true);
					intent.putExtra("newsid", newsID);
					intent.putExtra("commentid", commentID);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_static);
				}else{
					Broad broad = new Broad(2, MainActivity.class, 6);
					broad.setParam("newsid", newsID);
					broad.setParam("commentid", commentID);
					broad.send(context);
				}
			}
		});
	}
	
	/**
	 * Runs after the praise request; only the success code changes the label, but the pop-up is
	 * hidden on every outcome, including an exception.
	 */
	private OnWebCallback praiseCallback = new OnWebCallback() {
		@Override
		public void onSuccess(JSONObject json) throws JSONException {
			String code = json.getString("code");
			if(code.equals("CODE_0000")){
				// Strips the "赞" suffix to get the number, so "3 赞" gives "3"; an empty label is
				// read as 0.
				String str = xt_praise.getText().toString().replaceAll("赞", "").trim();
				if(str.equals("")){
					str = "0";
				}
				int i = Integer.valueOf(str);
				Log.e("", isPraise+"");
				// If not yet praised, 3 becomes "4 赞"; if already praised, 3 becomes "2 赞", while
				// 1 clears the label instead of showing "0 赞".
				if(!isPraise){
					xt_praise.setText((i+1)+" 赞");
					isPraise = true;
				}else{
					if(i == 1){
						xt_praise.setText("");
					}else{
						xt_praise.setText((i-1)+" 赞");
					}
					isPraise = false;
				}
			}
			setVisibility(View.GONE);
		}
		
		@Override
		public void onException() {
			setVisibility(View.GONE);
		}
	};

}
