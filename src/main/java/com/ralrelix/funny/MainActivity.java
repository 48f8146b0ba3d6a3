/*
 * Shows a paged news list, or the user's saved list when search is 1, and fills it through web
 * calls into an auto-scrolling container. A receiver registered under this class's name turns
 * broadcasts into actions: switching lists, opening the share dialog, removing a saved entry,
 * sharing to Sina, QQ or WeChat, and reporting a comment. current and pagesize drive paging, and
 * listCallback appends each page it receives.
 */
package com.ralrelix.funny;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gf.ListenBinder;
import com.android.gf.PDMActivity;
import com.android.gf.data.DBClass;
import com.android.gf.listener.TouchShadowListener;
import com.android.gf.net.OnWebCallback;
import com.android.gf.receiver.Broad;
import com.android.gf.receiver.PDMReceiver;
import com.android.gf.widget.AutoVerticalScroll;
import com.ralrelix.funny.db.DBSqlite;
import com.ralrelix.funny.qq.ShareQQ;
import com.ralrelix.funny.sina.SinaConst;
import com.ralrelix.funny.sina.SinaShare;
import com.ralrelix.funny.web.WebService;
import com.ralrelix.funny.widget.NewsItem;
import com.ralrelix.funny.widget.QDialog;
import com.ralrelix.funny.widget.ShareDialog;
import com.ralrelix.funny.widget.WaitDialog;
import com.ralrelix.funny.wx.WxShare;
import com.ralrelix.funny2.R;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 新闻列表 */
public class MainActivity extends PDMActivity<DBSqlite, WebService> {
	private TextView xt_title;
	private Button bt_list;
	private ViewGroup base;
	private AutoVerticalScroll wscroll;
	private WaitDialog dialog;
	private ShareDialog shareDialog;
	private QDialog qdialog;
	private SsoHandler sinaSsoHandler;
	// search 为1时显示收藏列表
	private int newsType, search, current = 1, pagesize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_main);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets the scroll container stop whatever work it runs; this is called after
		// super.onDestroy.
		wscroll.onDestory();
	}

	@Override
	protected void onBindView() {
		xt_title = findViewById(R.id.title_xt, TextView.class);
		bt_list = findViewById(R.id.list_btn, Button.class);
		base = findViewById(R.id.base_layout, ViewGroup.class);
		wscroll = findViewById(R.id.wscroll, AutoVerticalScroll.class);
		// Each dialog is inserted at index 0 of the base layout, so after these three lines the
		// question dialog is child 0, then the share dialog, then the wait dialog.
		dialog = (WaitDialog) new WaitDialog(this).addTo(base, 0);
		shareDialog = (ShareDialog) new ShareDialog(this).addTo(base, 0);
		qdialog = (QDialog) new QDialog(this, "是否取消收藏？").addTo(base, 0);
		registerWidget("wait", dialog);
		registerWidget("share", shareDialog);
		registerWidget("q", qdialog);
		// Created once here so that onActivityResult can pass it the Sina sign-in result.
		sinaSsoHandler = new SsoHandler(this, Weibo.getInstance(SinaConst.APP_KEY, SinaConst.REDIRECT_URL, SinaConst.SCOPE));
	}

	@Override
	protected void onBindData() {
		// 在此注册一次，其他界面在前时也能收到广播
		receiver = new PDMReceiver(this) {
			@Override
			public void onReceive(int type, Broad broad) {
				// The sender picks the type from 0 to 6; any other type does nothing.
				switch (type) {
				case 0:
					changeList(broad.getInt("news_type"), broad.getString("news_title"), broad.getInt("search"));
					break;
				case 1:
					shareDialog.setNewsID(broad.getInt("news_id"));
					shareDialog.setShareInfo(broad.getString("imgurl"), broad.getString("share_str"));
					shareDialog.setSharePicId(broad.getString("sina_pic_id"), broad.getString("qq_pic_id"));
					shareDialog.show();
					break;
				case 2:
					// A remove request opens the confirm dialog only while the saved list is
					// showing.
					if (search == 1) {
						qdialog.setParam("newsid", broad.getInt("newsid"));
						qdialog.show();
					}
					break;
				case 3:
					shareSina(broad);
					break;
				case 4:
					shareQQ(broad);
					break;
				case 5:
					WxShare wx = new WxShare(thisContext(), broad.getInt("news_id"));
					wx.setShareInfo(broad.getString("imgurl"), broad.getString("share_str"));
					wx.shareWx(broad.getBoolean("is_wx"));
					break;
				case 6:
					warn(broad.getInt("newsid"), broad.getInt("commentid"));
					break;
				}
			}
		};
		registerReceiver(receiver, new IntentFilter(getClass().getName()));
		// Starts on news type 1 with the app name as title and the normal list rather than the
		// saved one.
		changeList(1, getResources().getString(R.string.app_name), 0);
	}

	@Override
	protected void onBindListener() {
		ListenBinder.bind(bt_list, new TouchShadowListener(TouchShadowListener.Shadow.FILTER) {
			@Override
			public void onClick() {
				startActivity(new Intent(thisContext(), ListActivity.class));
				overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_static);
			}
		});

		wscroll.setOnStateChangeListener(new AutoVerticalScroll.OnStateChangeListener() {
			@Override
			public void onRefresh() {
				// Pull to refresh always restarts from page 1.
				getList(true);
			}

			@Override
			public void onLoad() {
				// The page number advances before the request, and listCallback's failure path
				// steps it back.
				current++;
				getList(false);
			}
		});

		qdialog.setOnConfirmListener(new QDialog.OnConfirmListener() {
			@Override
			public void onComfirm(DBClass dbc) {
				dialog.show();
				getWebService().delSave(getCurrentUser().getInt("userid"), dbc.getInt("newsid"), delSaveCallback);
			}
		});
	}

	/**
	 * Every switch shows the wait dialog and reloads from page 1; listCallback hides the dialog.
	 */
	private void changeList(int newsType, String title, int search) {
		this.newsType = newsType;
		this.search = search;
		xt_title.setText(title);
		dialog.show();
		getList(true);
	}

	/**
	 * With delete set, paging restarts at 1 and the container is emptied first; otherwise the next
	 * page is appended to what is already shown.
	 */
	private void getList(boolean delete) {
		if (delete) {
			current = 1;
			wscroll.clearChilds();
		}
		int userid = getCurrentUser().getInt("userid");
		if (search == 1)
			getWebService().getSaveList(userid, current, pagesize, listCallback);
		else
			getWebService().getNewsList(userid, newsType, current, pagesize, listCallback);
	}

	private OnWebCallback listCallback = new OnWebCallback() {
		@Override
		public void onSuccess(JSONObject obj) throws JSONException {
			// A reply with any other code adds nothing, but the dialog and the scroll state are
			// still released so the view does not stay busy.
			if (obj.getString("code").equals("CODE_0000")) {
				JSONArray array = obj.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					NewsItem.addNews(thisContext(), wscroll, array.getJSONObject(i));
				}
			}
			dialog.hide();
			wscroll.completeStateChange();
		}

		// For example, if loading page 4 fails, current goes back to 3 and the next load asks for
		// page 4 again; a failed refresh on page 1 stays at 1.
		@Override
		public void onException() {
			// 下页没取到，下次再取这一页
			if (current > 1)
				current--;
			dialog.hide();
			wscroll.completeStateChange();
		}
	};

	private OnWebCallback delSaveCallback = new OnWebCallback() {
		@Override
		public void onSuccess(JSONObject obj) throws JSONException {
			if (obj.getString("code").equals("CODE_0000")) {
				// Success reloads the saved list from page 1 and leaves the wait dialog for
				// listCallback to hide.
				getList(true);
			} else {
				dialog.hide();
				Toast.makeText(thisContext(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onException() {
			// A network failure only hides the dialog and shows no message.
			dialog.hide();
		}
	};

	/**
	 * With a stored Sina token the share first checks that token; when the token is null or empty
	 * it signs in and then sends.
	 */
	private void shareSina(Broad broad) {
		String imgurl = broad.getString("imgurl");
		String shareStr = broad.getString("share_str");
		SinaShare share = new SinaShare(thisContext(), sinaSsoHandler, application, broad.getInt("news_id"));
		share.setSinaPicId(broad.getString("sina_pic_id"));
		String token = getSqlite().selectSina().getString("token");
		if (token != null && !token.equals(""))
			share.checkSinaToken(imgurl, shareStr);
		else
			share.sinaLoginSend(imgurl, shareStr);
	}

	private void shareQQ(Broad broad) {
		ShareQQ share = new ShareQQ(thisContext(), application, true, broad.getInt("news_id"));
		share.setShareInfo(broad.getString("imgurl"), broad.getString("share_str"));
		share.setQQPicId(broad.getString("qq_pic_id"));
		String token = getSqlite().selectQQ().getString("token");
		// A stored QQ token sends at once; otherwise the QQ auth flow runs with the key and secret
		// from the SDK config, and Long.valueOf throws NumberFormatException unless the key is a
		// decimal number.
		if (token != null && !token.equals(""))
			share.send(token);
		else
			share.auth(Long.valueOf(Util.getConfig().getProperty("APP_KEY")), Util.getConfig().getProperty("APP_KEY_SEC"));
	}

	private void warn(int newsid, int commentid) {
		// The server's msg is shown whatever its code, so both success and refusal reach the user
		// as text.
		getWebService().warn(getCurrentUser().getInt("userid"), newsid, commentid, new OnWebCallback() {
			@Override
			public void onSuccess(JSONObject obj) throws JSONException {
				Toast.makeText(thisContext(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onException() {
				Toast.makeText(thisContext(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every activity result so that the Sina SSO flow started by shareSina can
		// finish.
		if (sinaSsoHandler != null)
			sinaSsoHandler.authorizeCallBack(requestCode, resultCode, data);
	}
}
