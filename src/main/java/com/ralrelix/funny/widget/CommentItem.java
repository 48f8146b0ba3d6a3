/*
 * One row in a comment list: it inflates R.layout.item_comment, binds its head image and text
 * views in onBindView, and exposes setters that fill them from server data. The ids of the
 * comment, its news item and its author, plus the praise flag, are kept so listeners and the
 * lazily built Popup can read them. The head image is fetched on a worker thread and applied by
 * posting setHeadCallback through handler. Click and long-click listeners are wrapped so callers
 * receive the CommentItem itself instead of the raw View.
 */
package com.ralrelix.funny.widget;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.gf.PDMRunnable;
import com.android.gf.data.DBClass;
import com.android.gf.util.ImageUtil;
import com.android.gf.widget.WImage;
import com.android.gf.widget.Widget;
import com.ralrelix.funny.db.DBSqlite;
import com.ralrelix.funny.web.WebService;
import com.ralrelix.funny2.R;

public class CommentItem extends Widget<DBSqlite, WebService> {
	private boolean isPraise;
	/**
	 * Set by a long-click handler and read by the click that follows, to tell a click ending a
	 * long press from a plain tap.
	 */
	private boolean longclick;
	private int userID;
	private int commentID;
	private int newsID;
	private TextView xt_nickname, xt_time, xt_content, xt_praise, xt_title;
	private ImageView im_head;
	
	/**
	 * One runnable per item: the loader thread stores the image under "wimage" and posts this,
	 * which reads it back and sets it on im_head.
	 */
	private PDMRunnable setHeadCallback = new PDMRunnable (){
		public void execute(DBClass data) throws Exception {
			ImageUtil.setImage(im_head, data.get("wimage", WImage.class));
		}
	};
	
	private Popup pop;
	
	public CommentItem(Context context) {
		super(context, R.layout.item_comment);
		
		
	}
	
	public void setLongClick (boolean longclick) {
		this.longclick = longclick;
	}
	
	public boolean getLongClick () {
		return longclick;
	}
	
	public void setPraise (boolean isPraise) {
		this.isPraise = isPraise;
	}
	
	public boolean isPraise () {
		return isPraise;
	}
	
	public void setNewsID (int newsID) {
		this.newsID = newsID;
	}
	
	public int getNewsID () {
		return newsID;
	}
	
	public void setUserID (int userID) {
		this.userID = userID;
	}
	
	public void setCommentID (int commentID) {
		this.commentID = commentID;
	}
	
	public int getCommentID () {
		return commentID;
	}
	
	public int getUserID () {
		return userID;
	}
	
	/**
	 * Assigns the view fields that every text setter and showPopup dereference, so those must not
	 * be called before this has run.
	 */
	protected void onBindView() {
		im_head = findViewById(R.id.head_img, ImageView.class);
		
		xt_nickname = findViewById(R.id.nickname_xt, TextView.class);
		xt_time = findViewById(R.id.time_xt, TextView.class);
		xt_praise = findViewById(R.id.praise_xt, TextView.class);
		xt_content = findViewById(R.id.content_xt, TextView.class);
		xt_title = findViewById(R.id.title_xt, TextView.class);
	}
	
	/**
	 * The first call builds the popup, copies the ids, praise flag, praise view and current
	 * nickname into it and adds it to base centred horizontally; later calls only make it visible
	 * again, so values changed after the first call are not passed to it.
	 */
	public void showPopup () {
		if (pop == null) {
			pop = new Popup (context);
			pop.setCommentID(commentID);
			pop.setNewsID(newsID);
			pop.setUserID(userID);
			pop.setPraise(isPraise);
			pop.setPraiseView(xt_praise);
			pop.setNickname(xt_nickname.getText().toString());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			pop.getView().setLayoutParams(params);
			((ViewGroup) base).addView(pop.getView());
		} else {
			pop.setVisibility(RelativeLayout.VISIBLE);
		}
	}
	
	/**
	 * Does nothing if showPopup has never been called.
	 */
	public void hidePop () {
		if (pop != null) {
			pop.setVisibility(RelativeLayout.GONE);
		}
	}
	
	public void setNickname (String nickname) {
		xt_nickname.setText(nickname);
	}
	
	public void setTime (String time) {
		xt_time.setText(time);
	}
	
	/**
	 * Only a positive count updates the label, appending a space and a suffix character to the
	 * number; zero or negative leaves whatever text was there before.
	 */
	public void setPraise (int count) {
		if (count > 0) {
			xt_praise.setText(String.valueOf(count) + " \u8d5e");
		}
	}
	
	public void setContent (String content) {
		// Content is parsed as HTML, so markup in the server text is rendered rather than shown
		// literally.
		xt_content.setText(Html.fromHtml(content));
	}
	
	/**
	 * A null or empty url keeps the current image. Otherwise ImageUtil.getWImage runs on a new
	 * thread, and the result is posted through handler so that im_head is updated from the
	 * handler's thread, not from the worker.
	 */
	public void setHeadImage (final String headurl) {
		if (headurl == null || headurl.equals("")) return;
		new Thread () {
			public void run () {
				WImage image = ImageUtil.getWImage(headurl, "/sdcard/funny/image/head/");
				setHeadCallback.set("wimage", image);
				handler.post(setHeadCallback);
			}
		}.start();
	}
	
	/**
	 * Replaces the View listener with one that hands this item to the callback.
	 */
	public void setOnClickListener (final OnClickListener listener) {
		super.setOnClickListener(new View.OnClickListener () {
			public void onClick(View v) {
				listener.onClick(CommentItem.this);
			}
		});
	}
	
	public void setOnLongClickListener (final OnLongClickListener listener) {
		super.setOnLongClickListener(new View.OnLongClickListener () {
			public boolean onLongClick(View v) {
				return listener.onLongClick(CommentItem.this);
			}
		});
	}
	
	public void setTitleVisibility (int v) {
		xt_title.setVisibility(v);
	}
	
	public void setTitle (String tilte) {
		xt_title.setText(tilte);
	}
	
	public interface OnLongClickListener {
		public boolean onLongClick (CommentItem item);
	}
	
	public interface OnClickListener {
		public void onClick (CommentItem item);
	}

}
