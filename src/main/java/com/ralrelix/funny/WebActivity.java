/*
 * Displays the page named by the intent's "url" extra in a WebView, with JavaScript on and
 * scrollbars and fading edges off. The "text" extra becomes the title, and the back button
 * finishes with the slide-out animation.
 */
package com.ralrelix.funny;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.android.gf.PDMActivity;
import com.ralrelix.funny.db.DBSqlite;
import com.ralrelix.funny.web.WebService;
import com.ralrelix.funny2.R;

@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends PDMActivity<DBSqlite, WebService> {
	
	private Button backBtn;
	private WebView webview;
	private TextView title_text;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_web);
		title_text = findViewById(R.id.title_xt, TextView.class);
		backBtn = findViewById(R.id.back_bt, Button.class);
		webview = findViewById(R.id.webview, WebView.class);
		webview.setHorizontalFadingEdgeEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalFadingEdgeEnabled(false);
		webview.setVerticalScrollBarEnabled(false);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl(getIntent().getStringExtra("url"));
		title_text.setText(getIntent().getStringExtra("text"));
		// Returning false makes the WebView load clicked links itself rather than handing them to
		// another app. The client is set after loadUrl but still handles every later navigation.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_static, R.anim.slide_left_out);
	}

}
