/*
 * Displays one news entry: author avatar, name, text, images, and praise, comment and share
 * buttons. addNews builds an item from a JSON entry, adds it to the scroll list, then fills in its
 * text and images. Images and the avatar load on background threads and are handed back to the UI
 * thread through handler. GIF views are kept in views so onDestory can stop their position
 * polling. Praise goes through the web service, and on success flips isPraise and the shown count.
 * Comment opens CommentActivity; share and long press send broadcasts carrying newsID to
 * MainActivity.
 */
package com.ralrelix.funny.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gf.PDMRunnable;
import com.android.gf.data.DBClass;
import com.android.gf.net.OnWebCallback;
import com.android.gf.receiver.Broad;
import com.android.gf.util.DateUtil;
import com.android.gf.util.ImageUtil;
import com.android.gf.widget.AutoVerticalScroll;
import com.android.gf.widget.WImage;
import com.android.gf.widget.Widget;
import com.ralrelix.funny.CommentActivity;
import com.ralrelix.funny.MainActivity;
import com.ralrelix.funny.db.DBSqlite;
import com.ralrelix.funny.web.WebService;
import com.ralrelix.funny2.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsItem extends Widget<DBSqlite, WebService> {
	private ImageView im_head;
	private TextView xt_name,xt_time;
	private FButton bt_praise,bt_comment,bt_share;
	private LinearLayout lt_content;
	private int newsID;
	private boolean isPraise;
	/**
	 * imgurl holds the last image URL added, and that one is sent with a share; content holds the
	 * last text added.
	 */
	private String imgurl = "",content,sina_pic_id,qq_pic_id;
	/**
	 * Bound to the looper of the thread that constructs the item; the background loads post their
	 * results here.
	 */
	private Handler handler = new Handler();
	/**
	 * Holds only GIF views, since only those run a polling thread that onDestory must stop.
	 */
	private List<GIFView> views = new ArrayList<GIFView>();
	private PDMRunnable setHeadCallback = new PDMRunnable(){

		@Override
		public void execute(DBClass data) {
			ImageUtil.setImage(im_head, data.get("wimage", WImage.class));
		}
		
	};
	
	
	// 由新闻数据生成新闻条目，加入列表
	public static void addNews(Context context, AutoVerticalScroll wscroll, JSONObject data) throws JSONException {
		NewsItem item = new NewsItem(context);
		// Called before setPraiseCount because the count label is drawn using the isPraise state.
		item.setPraise(data.getInt("ispraise") > 0);
		item.setNewsID(data.getInt("news_id"));
		item.setSinaPicId(data.getString("sina_gif_id"));
		item.setQQPicId(data.getString("tencent_gif_url"));
		item.setHead(data.getString("headurl"));
		item.setName(data.getString("name"));
		item.setPraiseCount(data.getInt("praise_count"));
		item.setCommnetCount(data.getInt("comment_count"));
		item.setTime(DateUtil.toDate(
				data.getString("weibo_at"),
				"yyyy-MM-dd HH:mm:ss"));
		// The item is added to the list before its text and images, so its content area fills
		// while it is already on screen.
		wscroll.addChild(item);
		item.addText(data.getString("content"));
		// 而后判断是否有大图
		if (data.isNull("thumsimg_url")
				|| data.get("thumsimg_url")
						.equals("")) {
			// 检测是否有小图
			if (data.isNull("img_urls_536")
					|| data.get("img_urls_536")
							.equals("")) {

			} else {
				// 有小图
				JSONArray list = data.getJSONArray("img_urls_536");
				// Each URL in the array adds its own view in order, so imgurl ends up as the last
				// one.
				for (int j = 0; j < list
						.length(); j++) {
					item.addImage(list
							.getJSONObject(j)
							.getString("url"));
				}
			}
		} else {
			// 有大图 初始化大图控件
			item.addImage(data
					.getJSONObject("thumsimg_url")
					.getString("url"));
		}
		// The buttons are made visible only after all content has been added.
		item.show();
	}

	public NewsItem(Context context) {
		super(context, R.layout.item_news);
	}

	public void setSinaPicId(String sina_pic_id) {
		this.sina_pic_id = sina_pic_id;
	}

	public void setQQPicId(String qq_pic_id) {
		this.qq_pic_id = qq_pic_id;
	}

	@Override
	protected void onDestory() {
		// Clears each GIF view's running flag so its polling loop exits.
		for(GIFView view : views){
			view.onDestory();
		}
	}
	public void show() {
		bt_praise.setVisibility(View.VISIBLE);
		bt_comment.setVisibility(View.VISIBLE);
		bt_share.setVisibility(View.VISIBLE);
	}
	@Override
	protected void onBindView() {
		im_head = findViewById(R.id.head_img, ImageView.class);
		xt_name = findViewById(R.id.name_xt, TextView.class);
		xt_time = findViewById(R.id.time_xt,TextView.class);
		bt_praise = findViewById(R.id.praise_bt, FButton.class);
		bt_comment = findViewById(R.id.comment_bt, FButton.class);
		bt_share = findViewById(R.id.share_bt, FButton.class);
		lt_content = findViewById(R.id.content_layout, LinearLayout.class);
		bt_praise.setBackgroundResource(R.drawable.shouye_frame_normal);
		bt_comment.setBackgroundResource(R.drawable.shouye_frame_normal);
		im_head.setBackgroundResource(R.drawable.touxiang_b);
	}

	@Override
	protected void onBindListener() {
		bt_praise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				praiseNews();
			}
		});
		bt_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CommentActivity.class);
				intent.putExtra("newsid",newsID);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_static);
			}
		});
		bt_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For sharing, a null imgurl or content is replaced by an empty string; the
				// picture ids are passed as they are.
				Broad broad = new Broad(5,MainActivity.class,1);
				broad.setParam("news_id",newsID);
				broad.setParam("imgurl", imgurl == null ? "" : imgurl);
				broad.setParam("share_str", content == null ? "" : content);
				broad.setParam("sina_pic_id", sina_pic_id);
				broad.setParam("qq_pic_id", qq_pic_id);
				broad.send(context);
			}
		});
		this.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Broad broad = new Broad(1,MainActivity.class,2);
				broad.setParam("newsid", newsID);
				broad.send(context);
				// Returning false does not consume the long press.
				return false;
			}
		});
	}

	public void praiseNews() {
		getWebService().praiseNews(newsID,
				getCurrentUser().getInt("userid"), new OnWebCallback() {

					@Override
					public void onSuccess(JSONObject obj) throws JSONException {
						if (obj.getString("code").equals(
								"CODE_0000")) {
							// The toggle follows the local isPraise, not the server's reply; e.g.
							// not praised with count 5 becomes selected with 6, and the next
							// success returns it to 5.
							if(!isPraise){
								bt_praise.setIcon(R.drawable.shouye_yiding);
								bt_praise.setBackgroundResource(R.drawable.shouye_frame_selected);
								isPraise = true;
								bt_praise.setText(bt_praise.getText(Integer.class)+1,isPraise);
								Toast.makeText(context, "赞成功", Toast.LENGTH_SHORT).show();
							}else{
								bt_praise.setIcon(R.drawable.shouye_ding);
								bt_praise.setBackgroundResource(R.drawable.shouye_frame_normal);
								isPraise = false;
								bt_praise.setText(bt_praise.getText(Integer.class)-1,isPraise);
								Toast.makeText(context, "取消赞成功", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(context,obj.getString("msg"),Toast.LENGTH_SHORT).show();
						}
					}

					// A failed request leaves the button and count unchanged.
					@Override
					public void onException() {

					}
				});
	}
	public void setPraise(boolean isPraise){
		this.isPraise = isPraise;
		// Only a true value changes the look; the normal look is already set in onBindView.
		if(isPraise){
			bt_praise.setIcon(R.drawable.shouye_yiding);
			bt_praise.setBackgroundResource(R.drawable.shouye_frame_selected);
		}
	}
	public void setNewsID(int newsID){
		this.newsID = newsID;
	}
	public void addImage(final String url) {
		this.imgurl = url;
		final GIFView img = new GIFView(context);
		// Both branches attach the view; only GIFs are also tracked in views.
		if(isGif(url)){
			views.add(img);
			lt_content.addView(img.getView());
		}else{
			lt_content.addView(img.getView());
		}
		// Loads the image off the UI thread, then hands it to the view on the UI thread
		new Thread() {
			@Override
			public void run() {
				// Runs off the UI thread; the second argument is the local folder the image is
				// stored under.
				final WImage image = ImageUtil.getWImage(
						url, "/sdcard/funny/image/low/");
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(isGif(url)){
							img.setImage(image);
						}else{
							img.setImage(image);
						}
					}
				});
			}
		}.start();
	}
	/**
	 * Case-insensitive suffix check, so "X.GIF" matches but a URL with a query after ".gif" does
	 * not.
	 */
	private boolean isGif(String imageurl){
		return imageurl.toLowerCase().endsWith(".gif");
	}
	public void addText(String text) {
		content = text;
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		lt_content.addView(view);
	}
	public void setPraiseCount(int count){
		// A zero or negative count leaves the label as it is.
		if(count>0)
			bt_praise.setText(String.valueOf(count),isPraise);
	}
	public void setCommnetCount(int count){
		if(count>0)
			bt_comment.setText(String.valueOf(count),false);
	}
	public void setName(String name) {
		xt_name.setText(name);
	}
	public void setTime(Date date) {
		xt_time.setText("");
	}

	/**
	 * The avatar is fetched on its own thread and then passed through setHeadCallback's "wimage"
	 * slot to the UI thread.
	 */
	public void setHead(final String url){
		new Thread(){
			@Override
			public void run(){
				WImage image = ImageUtil.getWImage(url,"/sdcard/funny/image/head/");
				setHeadCallback.set("wimage",image);
				handler.post(setHeadCallback);
			}
		}.start();
	}
}
