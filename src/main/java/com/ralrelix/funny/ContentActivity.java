package com.ralrelix.funny;

import android.os.Bundle;

import com.android.gf.net.OnWebCallback;
import com.android.gf.util.DateUtil;
import com.android.gf.widget.AutoVerticalScroll;
import com.ralrelix.funny.widget.NewsItem;
import com.ralrelix.funny2.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentActivity extends CommentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState, R.layout.activity_content);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onBindView() {
		super.onBindView();
	}

	@Override
	protected void onBindData() {

		receiver = new CommentReceiver(this);
		newsID = getIntent().getIntExtra("newsid", 0);
		dialog.show();

		getNews(true);
	}

	@Override
	protected void onBindListener() {
		super.onBindListener();

		wscroll.setOnStateChangeListener(new AutoVerticalScroll.OnStateChangeListener() {

			@Override
			public void onRefresh() {
				current = 1;
				getNews(true);
			}

			@Override
			public void onLoad() {
				current++;
				getComments(false);
			}
		});

	}

	private void getNews(final boolean delete) {
		if (delete) {
			wscroll.clearChilds();
		}
		getWebService().getNews(getUser_2().getInt("userid"),
				newsID, newsCallback);

	}

	private OnWebCallback newsCallback = new OnWebCallback() {

		@Override
		public void onSuccess(JSONObject obj) throws JSONException {

			if (obj.getString("code").equals("CODE_0000")) {
				JSONObject data = obj.getJSONObject("data");
				NewsItem item = new NewsItem(thisContext());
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
				item.show();

			}
			dialog.hide();
			getComments(false);
		}

		@Override
		public void onException() {
		}
	};
}
