/*
 * Comment screen that first shows the news item itself. getNews clears the list and loads the
 * article, then newsCallback loads comments whether or not the article arrived. Paging appends
 * further comments as in the parent.
 */
package com.ralrelix.funny;

import android.os.Bundle;

import com.android.gf.net.OnWebCallback;
import com.android.gf.widget.AutoVerticalScroll;
import com.ralrelix.funny.widget.NewsItem;
import com.ralrelix.funny2.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentActivity extends CommentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Calls the two-argument base onCreate with this screen's own layout, so the parent's
		// layout is not used.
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

		// Set after the parent's listeners; here a refresh reloads the news, and the comments
		// follow from newsCallback.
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
		getWebService().getNews(getCurrentUser().getInt("userid"),
				newsID, newsCallback);

	}

	private OnWebCallback newsCallback = new OnWebCallback() {

		@Override
		public void onSuccess(JSONObject obj) throws JSONException {

			if (obj.getString("code").equals("CODE_0000")) {
				NewsItem.addNews(thisContext(), wscroll, obj.getJSONObject("data"));

			}
			dialog.hide();
			// delete false keeps the news item in place, so no count header is added by this load.
			getComments(false);
		}

		@Override
		public void onException() {
			dialog.hide();
			getComments(false);
		}
	};
}
