/*
 * Login screen offering account login, Sina Weibo SSO, QQ authorization and a link to
 * registration. Account login posts the credentials to the web service, stores the returned user
 * in the local database, refreshes the current user and closes. The Sina path closes through its
 * own callback. LoginReceiver, registered in onBindData under this class's name, can also close
 * the screen by calling LoginOver. Every close plays a slide animation. When the screen was opened
 * with is_warn, each close also forwards the newsid and commentid extras to MainActivity.
 */
package com.ralrelix.funny;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gf.ListenBinder;
import com.android.gf.PDMActivity;
import com.android.gf.listener.TouchShadowListener;
import com.android.gf.net.OnWebCallback;
import com.android.gf.receiver.Broad;
import com.android.gf.widget.WDialog;
import com.ralrelix.funny.db.DBSqlite;
import com.ralrelix.funny.qq.ShareQQ;
import com.ralrelix.funny.sina.SinaAuthDialogListener;
import com.ralrelix.funny.sina.SinaOperate;
import com.ralrelix.funny.web.WebService;
import com.ralrelix.funny.widget.FEditText;
import com.ralrelix.funny.widget.WaitDialog;
import com.ralrelix.funny2.R;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends PDMActivity<DBSqlite,WebService>
{
	private Button bt_back;
	private Button bt_login;
	private Button bt_reg;
	private TextView xt_title;
	private FEditText et_username;
	private FEditText et_password;
	private WDialog dialog;
	/**
	 * Listens for broadcasts whose action is this class's name; see onBindData.
	 */
	private LoginReceiver receiver;
	private View bt_sinalogin,bt_qqlogin;
	private TextView xt_find;
	private ViewGroup ly_base;
	/**
	 * Sina client and SSO handler built in onBindView; onActivityResult forwards results to this
	 * handler so the SSO flow can report back.
	 */
	private SsoHandler sinaSsoHandler;
	private Weibo sinaWeibo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_login);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	protected void onBindView() {
		xt_title = findViewById(R.id.title_xt, TextView.class);
		et_username = findViewById(R.id.username_xt, FEditText.class);
		et_password = findViewById(R.id.password_xt, FEditText.class);
		bt_login = findViewById(R.id.login_bt, Button.class);
		bt_back = findViewById(R.id.back_bt, Button.class);
		xt_find = findViewById(R.id.find_xt, TextView.class);
		ly_base = findViewById(R.id.base_layout, ViewGroup.class);
		bt_sinalogin = findViewById(R.id.sina_login_bt);
		bt_qqlogin = findViewById(R.id.qq_login_bt);
		bt_reg = findViewById(R.id.reg_bt, Button.class);
		// The wait dialog is inserted at index 0 of the base layout and registered as "wait";
		// account login shows it and hides it on each reply.
		dialog = (WDialog) new WaitDialog(thisContext()).addTo(ly_base,0);
		registerWidget("wait", dialog);
		// The second argument is the redirect URL and the third the permission scopes requested
		// from Sina.
		sinaWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY", 
				"http://m.app.example/gx",
				"email,direct_messages_read,direct_messages_write,"+
		        "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"+
		        "follow_app_official_microblog,"+ "invitation_write");
		sinaSsoHandler = new SsoHandler(this, sinaWeibo);
	}

	@Override
	protected void onBindData() {
		receiver = new LoginReceiver(this);
		// The action string is this class's fully qualified name, so senders must use that name to
		// reach LoginReceiver.
		IntentFilter itFilter = new IntentFilter(getClass().getName());
		registerReceiver(receiver, itFilter);
		// Passes the name timeCallback and 600 to startThread; timeCallback sets the title to the
		// login string.
		startThread("timeCallback",this,600);
		et_password.setTypePassword();
		// Only the 找回密码 part is coloured grey by the font tag.
		Spanned text = Html.fromHtml("忘记密码？点击这里 <font color=\"#666666\">找回密码</font>");
		xt_find.setText(text);
	}
	
	@Override
	protected void onBindListener() {
		ListenBinder.bind(bt_login, new TouchShadowListener(TouchShadowListener.Shadow.COLOR){
			@Override
			public void onClick() {
				login(et_username.getText(),et_password.getText());
			}});

		ListenBinder.bind(bt_back, new TouchShadowListener(TouchShadowListener.Shadow.FILTER){
			@Override
			public void onClick() {
				 finish();
			}});

		ListenBinder.bind(bt_reg, new TouchShadowListener(TouchShadowListener.Shadow.FILTER){
			@Override
			public void onClick() {
				startActivity(new Intent(thisContext(), RegisterActivity.class));
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_static);
				// Registration opens first, and this screen closes 600 ms later, after the
				// slide-in has started.
				handler.postDelayed(new Runnable(){
					public void run(){
						finish();
					}
				}, 600);
			}});
		
		ListenBinder.bind(bt_sinalogin, new TouchShadowListener(TouchShadowListener.Shadow.FILTER){
			@Override
			public void onClick() {
				dialog.show();
				// When the listener calls operate, the wait dialog hides and this screen closes.
				SinaAuthDialogListener sinaAuthDialogListener = new SinaAuthDialogListener(LoginActivity.this,application,true,new SinaOperate(){
					@Override
					public void operate() {
						dialog.hide();
						finish();
					}});
	            sinaSsoHandler.authorize(sinaAuthDialogListener,null);
			}});
		
		ListenBinder.bind(bt_qqlogin, new TouchShadowListener(TouchShadowListener.Shadow.FILTER){
			@Override
			public void onClick() {
				dialog.show();
				ShareQQ qq = new ShareQQ(LoginActivity.this,application,false,0);
				// App id and secret come from the Tencent SDK config properties; Long.valueOf
				// throws NumberFormatException if APP_KEY is absent or not a number.
				long appid = Long.valueOf(Util.getConfig().getProperty("APP_KEY"));
				String app_secket = Util.getConfig().getProperty("APP_KEY_SEC");
				qq.auth(appid, app_secket);
 			}});
		
		xt_find.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
			}});
		
	}

	/**
	 * CODE_0000 counts as success. Any other code shows the server's msg text, and a network or
	 * parse failure shows a generic login-failed toast.
	 */
	public void login(String username,String password){
		dialog.show();
		getWebService().loginSelf(username, password, new OnWebCallback(){

			@Override
			public void onSuccess(JSONObject obj) throws JSONException {
				if(obj.getString("code").equals("CODE_0000")){
					JSONObject data = obj.getJSONObject("data");
					int userid = data.getInt("id");
					String username = data.getString("username");
					String password = data.getString("password");
					String nickname = data.getString("nickname");
					String uuid = data.getString("uuid");
					String headurl = data.getString("headurl");
					// The user is saved locally before refreshUser, so the refreshed current user
					// is the one just logged in.
					getSqlite().insertUser(userid, username, password, nickname, uuid, headurl, 0);
					refreshUser();
					finish();
					dialog.hide();
					Toast.makeText(thisContext(),"登录成功", Toast.LENGTH_SHORT).show();
				}else{
					dialog.hide();
					Toast.makeText(thisContext(),obj.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onException() {
				dialog.hide();
				Toast.makeText(thisContext(),"登录失败，请检查用户名和密码", Toast.LENGTH_SHORT).show();
			}
			
		});
	}
	
	public void timeCallback(){
		xt_title.setText(R.string.login);
	}
	
	@Override
	public void finish(){
		super.finish();
		overridePendingTransition(R.anim.slide_static,R.anim.slide_left_out);
		if(getIntent().getBooleanExtra("is_warn", false)){
			Broad broad = new Broad(3,MainActivity.class,6);
			broad.setParam("newsid", getIntent().getIntExtra("newsid", 0));
			broad.setParam("commentid", getIntent().getIntExtra("commentid", 0));
			broad.send(this);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // SSO 授权回调
	    if (sinaSsoHandler != null) {
	    	sinaSsoHandler.authorizeCallBack(requestCode, resultCode, data);
	    }
	}
	/**
	 * Called by name from LoginReceiver when a LOGIN broadcast arrives.
	 */
	public void LoginOver(){
		dialog.hide();
		finish();
	}

}
