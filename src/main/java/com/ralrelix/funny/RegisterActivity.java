/*
 * Runs the sign-up screen. It checks that the entered username looks like an email address, sends
 * username, password and nickname to the web service, and on a success code stores the returned
 * user locally and closes. A wait dialog is shown at the start of each attempt and hidden on each
 * outcome: bad input, a server message, success or an exception. One shared PDMRunnable,
 * softInputCallback, drives the keyboard. Its "show" value is set just before each delayed post:
 * true at start raises the keyboard for the nickname field, and false on back or success hides it
 * and finishes the activity.
 */
package com.ralrelix.funny;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gf.ListenBinder;
import com.android.gf.PDMActivity;
import com.android.gf.PDMRunnable;
import com.android.gf.data.DBClass;
import com.android.gf.listener.TouchShadowListener;
import com.android.gf.net.OnWebCallback;
import com.android.gf.widget.WDialog;
import com.ralrelix.funny.db.DBSqlite;
import com.ralrelix.funny.web.WebService;
import com.ralrelix.funny.widget.FEditText;
import com.ralrelix.funny.widget.WaitDialog;
import com.ralrelix.funny2.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends
		PDMActivity<DBSqlite, WebService> {
	private Button bt_back;
	private Button bt_reg;
	private TextView xt_title;
	private FEditText et_nickname;
	private FEditText et_username;
	private FEditText et_password;
	private ViewGroup base;
	private WDialog dialog;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.activity_reg);
	}

	@Override
	protected void onBindView() {
		bt_back = findViewById(R.id.back_bt, Button.class);
		bt_reg = findViewById(R.id.reg_bt, Button.class);
		xt_title = findViewById(R.id.title_xt, TextView.class);
		et_nickname = findViewById(R.id.nickname_xt,
				FEditText.class);
		et_username = findViewById(R.id.username_xt,
				FEditText.class);
		et_password = findViewById(R.id.password_xt,
				FEditText.class);
		base = findViewById(R.id.base_layout, ViewGroup.class);
		// The wait dialog is added to the base layout at child index 0 and registered under the
		// name "wait".
		dialog = (WDialog) new WaitDialog(this).addTo(base, 0);
		registerWidget("wait", dialog);
	}

	@Override
	protected void onBindData() {
		et_password.setTypePassword();
		startThread("timeCallback", this, 600);
		// "show" must be set before posting, because the runnable reads it only when it runs 500
		// ms later.
		softInputCallback.set("show", true);
		handler.postDelayed(softInputCallback, 500);
	}

	@Override
	protected void onBindListener() {
		ListenBinder.bind(bt_back, new TouchShadowListener(TouchShadowListener.Shadow.FILTER) {
			@Override
			public void onClick() {
				// Back does not call finish directly. The runnable, run with show false, hides the
				// keyboard first and then finishes.
				softInputCallback.set("show", false);
				handler.postDelayed(softInputCallback, 500);
				
			}
		});
		ListenBinder.bind(bt_reg, new TouchShadowListener(TouchShadowListener.Shadow.FILTER) {
			@Override
			public void onClick() {
				// The dialog is shown before validation, so the failure branch must hide it again.
				dialog.show();
				String un = et_username.getText();
				int at = un.indexOf("@");
				int point = un.lastIndexOf(".");
				if(at>0 && point>0 && point>at){
					reg(un, et_password.getText(),et_nickname.getText());
				} else {
					Toast.makeText(thisContext(), "请正确填写邮箱账号", Toast.LENGTH_SHORT).show();
					dialog.hide();
				}
			}
		});
	}
	
	private PDMRunnable softInputCallback = new PDMRunnable() {
		@Override
		public void execute(DBClass data) throws Exception {
			// Both branches use the nickname field, as the focus target when showing the keyboard
			// and as the window token source when hiding it.
			if(data.getBoolean("show")){
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.showSoftInput(et_nickname.getEditText(), InputMethodManager.SHOW_FORCED); 
			} else {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(et_nickname.getEditText().getWindowToken(), 0);
				finish();
			}
		}
	};
	
	public void reg(String username, String password, String nickname){
		getWebService().reg(username, password, nickname, new OnWebCallback() {
			
			@Override
			public void onSuccess(JSONObject obj) throws JSONException {
				// Only the code "CODE_0000" counts as success. Any other code shows the server's
				// msg text and leaves the user on this screen.
				if(obj.getString("code").equals("CODE_0000")){
					JSONObject data = obj.getJSONObject("data");
					int userid = data.getInt("id");
					String username = data.getString("username");
					String password = data.getString("password");
					String nickname = data.getString("nickname");
					String headurl = data.getString("headurl");
					// uuid stays an empty string when the field is absent, JSON null, or an empty
					// string.
					String uuid = "";
					if (!data.isNull("uuid")) {
						if(!data.get("uuid").equals("")){
							uuid = data.getString("uuid");
						}
					}
					int type = data.getInt("type");
					// The user is stored locally before refreshUser, and the screen then closes
					// through the delayed keyboard-hiding runnable.
					getSqlite().insertUser(userid, username, password, nickname, uuid, headurl, type);
					refreshUser();
					softInputCallback.set("show", false);
					handler.postDelayed(softInputCallback, 500);
					Toast.makeText(thisContext(), "注册成功", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(thisContext(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
				}
				// Runs after both branches, so the wait dialog is hidden for success and for
				// server errors alike.
				dialog.hide();
			}
			
			@Override
			public void onException() {
				dialog.hide();
			}
		});
	}

	public void timeCallback() {
		xt_title.setText(R.string.reg);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_static, R.anim.slide_left_out);
	}

}
