/*
 * Account screen for the logged-in user: it shows nickname, login type and head image, binds or
 * unbinds Sina and Tencent Weibo, logs out, and starts a head image change. Binding state comes
 * from the SQLite helper: a non-empty stored token marks a service as bound and its button shows
 * init_sel, otherwise init_add. Sina binding goes through the SSO handler, whose result arrives
 * via onActivityResult. Tencent binding goes through AuthHelper or, as a fallback, the Authorize
 * activity, after which onResume re-reads the stored token. A user who logged in with one of the
 * services cannot unbind it here.
 */
package com.ralrelix.funny;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gf.ListenBinder;
import com.android.gf.PDMActivity;
import com.android.gf.PDMRunnable;
import com.android.gf.data.DBClass;
import com.android.gf.listener.TouchShadowListener;
import com.android.gf.receiver.Broad;
import com.android.gf.util.ImageUtil;
import com.android.gf.widget.WDialog;
import com.android.gf.widget.WImage;
import com.ralrelix.funny.db.DBSqlite;
import com.ralrelix.funny.sina.SinaAuthDialogListener;
import com.ralrelix.funny.sina.SinaOperate;
import com.ralrelix.funny.web.WebService;
import com.ralrelix.funny.widget.WaitDialog;
import com.ralrelix.funny2.R;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

public class AccountActivity extends PDMActivity<DBSqlite, WebService> {
	private Button bt_back;
	private TextView xt_title;
	private TextView xt_nickname;
	private TextView xt_ltype;
	private Button bt_logout;
	private ImageView im_head;
	private Button sinaBtn;
	private Button qqBtn;
	private Weibo sinaWeibo;
	private SsoHandler sinaSsoHandler;
	private RelativeLayout baseLayout;
	private WDialog dialog;
	/**
	 * Order matters: index 0 opens HeadActivity with num 1, index 1 with num 2.
	 */
	private String[] headSources = new String[] { "相册", "相机" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_person);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Filters on this class's name, so broadcasts addressed to AccountActivity reach the
		// AccountReceiver created in onBindData.
		registerReceiver(receiver,new IntentFilter(this.getClass().getName()));
		DBClass data = getSqlite().selectQQ();
		String token = data.getString("token");
		// Hides the wait dialog the QQ button shows before auth, covering a return from the
		// Authorize screen; dialog and qqBtn must already be set by onBindView.
		dialog.hide();
		if (token != null && !token.equals("")) {
			qqBtn.setBackgroundResource(R.drawable.init_sel);
		} else {
			qqBtn.setBackgroundResource(R.drawable.init_add);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onBindView() {
		bt_back = findViewById(R.id.back_bt, Button.class);
		xt_title = findViewById(R.id.title_xt, TextView.class);
		xt_nickname = findViewById(R.id.nickname_xt, TextView.class);
		xt_ltype = findViewById(R.id.ltype_xt, TextView.class);
		bt_logout = findViewById(R.id.logout_bt, Button.class);
		im_head = findViewById(R.id.head_img, ImageView.class);
		sinaBtn = findViewById(R.id.add_sina_bt, Button.class);
		qqBtn = findViewById(R.id.add_qq_bt, Button.class);
		baseLayout = findViewById(R.id.base_layout, RelativeLayout.class);
		dialog = (WDialog) new WaitDialog(thisContext()).addTo(baseLayout, 0);
		sinaWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "http://m.example/gx",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// Built from sinaWeibo, so that must be created first; its SSO result comes back through
		// onActivityResult.
		sinaSsoHandler = new SsoHandler(AccountActivity.this, sinaWeibo);
	}

	@Override
	protected void onBindData() {
		receiver = new AccountReceiver(this);
		// Names timeCallback by string with the value 600, so that method's name must stay in step
		// with this string.
		startThread("timeCallback",this, 600);
		DBClass user = getCurrentUser();
		xt_nickname.setText(user.getString("nickname"));
		String ltype = "";
		// Type 0 is an app account and shows its username; 1 and 2 are Sina and Tencent logins;
		// any other value leaves the label empty.
		switch (user.getInt("type")) {
		case 0:
			ltype = user.getString("username");
			break;
		case 1:
			ltype = "新浪微博账号登录";
			break;
		case 2:
			ltype = "腾讯微博账号登录";
			break;
		}
		xt_ltype.setText(ltype);
		setHeadImage();
		DBClass data = getSqlite().selectSina();
		String token = data.getString("token");
		// Both null and an empty string count as not bound.
		if (token != null && !token.equals("")) {
			sinaBtn.setBackgroundResource(R.drawable.init_sel);
		} else {
			sinaBtn.setBackgroundResource(R.drawable.init_add);
		}
		data = getSqlite().selectQQ();
		token = data.getString("token");
		if (token != null && !token.equals("")) {
			qqBtn.setBackgroundResource(R.drawable.init_sel);
		} else {
			qqBtn.setBackgroundResource(R.drawable.init_add);
		}
	}

	@Override
	protected void onBindListener() {
		sinaBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DBClass user = getCurrentUser();
				// A user who logged in through Sina (type 1) only gets the toast, and the binding
				// stays.
				if (user.getInt("type") == 1)
					Toast.makeText(AccountActivity.this, "使用新浪账号登录应用后无法解绑！", 2000).show();
				else {
					DBClass data = getSqlite().selectSina();
					String token = data.getString("token");
					// Tapping toggles: a stored token is deleted at once with no confirmation;
					// otherwise the wait dialog shows and SSO authorization starts.
					if (token != null && !token.equals("")) {
						getSqlite().deleteSina();
						sinaBtn.setBackgroundResource(R.drawable.init_add);
					} else {
						dialog.show();
						// Passed to the auth listener as its callback; it hides the dialog and
						// marks Sina as bound.
						SinaOperate operate = new SinaOperate() {
							public void operate() {
								dialog.hide();
								sinaBtn.setBackgroundResource(R.drawable.init_sel);
							}
						};
						SinaAuthDialogListener listener = new SinaAuthDialogListener(AccountActivity.this, application, false, operate);
						sinaSsoHandler.authorize(listener, null);
					}
				}
			}
		});
		qqBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DBClass user = getCurrentUser();
				if (user.getInt("type") == 2)
					Toast.makeText(AccountActivity.this, "使用腾讯微博登录应用后无法解绑！", 2000).show();
				else {
					DBClass data = getSqlite().selectQQ();
					String token = data.getString("token");
					if (token != null && !token.equals("")) {
						getSqlite().deleteQQ();
						qqBtn.setBackgroundResource(R.drawable.init_add);
					} else {
						dialog.show();
						// Long.valueOf throws NumberFormatException if APP_KEY is missing or not a
						// number.
						long appid = Long.valueOf(Util.getConfig().getProperty("APP_KEY"));
						String app_secket = Util.getConfig().getProperty("APP_KEY_SEC");
						auth(appid, app_secket);
					}
				}
			}
		});
		ListenBinder.bind(bt_back, new TouchShadowListener(TouchShadowListener.Shadow.FILTER) {
			public void onClick() {
				finish();
			}
		});
		ListenBinder.bind(bt_logout, new TouchShadowListener(TouchShadowListener.Shadow.FILTER) {
			public void onClick() {
				// Clears the user and both bindings and refreshes the cached user. It then
				// broadcasts action 3 to MainActivity with news_type 1, the app name as title and
				// search 0, and closes the screen.
				getSqlite().deleteUser();
				getSqlite().deleteQQ();
				getSqlite().deleteSina();
				refreshUser();
				Broad broad = new Broad(3, MainActivity.class, 0);
				broad.setParam("news_type", 1);
				broad.setParam("news_title", getResources().getString(R.string.app_name));
				broad.setParam("search", 0);
				broad.send(thisContext());
				Toast.makeText(thisContext(), "注销成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		});

		ListenBinder.bind(im_head, new TouchShadowListener(TouchShadowListener.Shadow.FILTER) {
			public void onClick() {
				DBClass user = getCurrentUser();
				// Only app-account users (type 0) can change the head image.
				if (user.getInt("type") == 0)
					showSingleChoiceDialog();
			}
		});
	}

	/**
	 * One callback is shared by all head loads: the loader thread stores the image under wimage,
	 * and execute reads it when the handler runs the post.
	 */
	private PDMRunnable setHeadCallback = new PDMRunnable() {
		@Override
		public void execute(DBClass data) throws Exception {
			ImageUtil.setImage(im_head, data.get("wimage",WImage.class));
		}
	};

	public void setHeadImage() {
		DBClass user = getCurrentUser();
		final String headurl = user.getString("headurl");
		// Without a head URL nothing is loaded and the current image stays.
		if (headurl != null && !headurl.equals("")) {
			new Thread() {
				public void run() {
					// Downloaded off the UI thread with /sdcard/funny/image/head/ passed as the
					// local directory; the view is touched only through handler.post.
					WImage wimage = ImageUtil.getWImage(headurl, "/sdcard/funny/image/head/");
					setHeadCallback.set("wimage", wimage);
					handler.post(setHeadCallback);
				}
			}.start();
		}
	}

	private void showSingleChoiceDialog() {
		AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(this);
		singleChoiceDialog.setTitle("请选择头像上传方式");
		singleChoiceDialog.setItems(headSources, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(AccountActivity.this, HeadActivity.class);
				if (which == 0) {
					intent.putExtra("num", 1);
					startActivity(intent);
				} else if (which == 1) {
					intent.putExtra("num", 2);
					startActivity(intent);
				}
			}
		});
		singleChoiceDialog.show();
	}
/**
 * Referenced by name from onBindData; sets the title text.
 */
public void timeCallback()
{
	xt_title.setText(R.string.person);
}
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_static, R.anim.slide_left_out);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result to the Sina SSO handler so it can finish an authorization started
		// from the Sina button.
		if (sinaSsoHandler != null)
			sinaSsoHandler.authorizeCallBack(requestCode, resultCode, data);

	}

	public void auth(long appid, String app_secket) {
		// The not-installed and version-mismatch cases both fall back to the Authorize activity
		// with t 1 and is_send false; the result is picked up when onResume re-reads the QQ token.
		AuthHelper.register(this, appid, app_secket, new OnAuthListener() {
			@Override
			public void onWeiBoNotInstalled() {
				Intent i = new Intent(AccountActivity.this, Authorize.class);
				i.putExtra("t", 1);
				i.putExtra("is_send", false);
				startActivity(i);
			}

			@Override
			public void onWeiboVersionMisMatch() {
				Intent i = new Intent(AccountActivity.this, Authorize.class);
				i.putExtra("t", 1);
				i.putExtra("is_send", false);
				startActivity(i);
			}

			@Override
			public void onAuthFail(int result, String err) {
				Log.e("qqauth", "err" + result + "," + err);
				dialog.hide();
				Toast.makeText(AccountActivity.this, "result : " + result, 1000).show();
			}

			@Override
			public void onAuthPassed(String name, WeiboToken token) {
				// Saves the token details to shared preferences; REFRESH_TOKEN is stored empty and
				// AUTHORIZETIME is in seconds, e.g. 12345678 ms becomes 12345.
				Util.saveSharePersistent(AccountActivity.this, "ACCESS_TOKEN", token.accessToken);
				Util.saveSharePersistent(AccountActivity.this, "EXPIRES_IN", String.valueOf(token.expiresIn));
				Util.saveSharePersistent(AccountActivity.this, "OPEN_ID", token.openID);
				Util.saveSharePersistent(AccountActivity.this, "REFRESH_TOKEN", "");
				Util.saveSharePersistent(AccountActivity.this, "CLIENT_ID", Util.getConfig().getProperty("APP_KEY"));
				Util.saveSharePersistent(AccountActivity.this, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000l));

				// This database row is what the QQ token checks in onResume, onBindData and the QQ
				// button read.
				application.getSqlite().insertQQ(token.accessToken, token.expiresIn + "");
				qqBtn.setBackgroundResource(R.drawable.init_sel);
				dialog.hide();
			}
		});
		AuthHelper.auth(this, "");
	}
}
