/*
 * Feedback screen where the user enters an email address or a mobile number plus feedback text,
 * then posts both to the web service with the current user's id. The click handler checks the
 * contact field against two patterns and shows the progress bar. After an 800 ms delay on the
 * inherited handler, it hides the bar and calls back, with callback receiving the reply. callback
 * finishes the activity on code CODE_0000 and otherwise toasts the server's msg. finish is
 * overridden, so the send path and the back button both leave with the same slide animation.
 */
package com.ralrelix.funny;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.gf.ListenBinder;
import com.android.gf.PDMActivity;
import com.android.gf.listener.TouchShadowListener;
import com.android.gf.net.OnWebCallback;
import com.ralrelix.funny.db.DBSqlite;
import com.ralrelix.funny.web.WebService;
import com.ralrelix.funny2.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 意见反馈
 *
 */
public class BackActivity extends PDMActivity<DBSqlite,WebService>{
	
	private Button bt;
	private EditText email;
	private EditText content;
	private ProgressBar progressBar;
	private Button bt_back;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState,R.layout.activity_back);
		
		progressBar = findViewById(R.id.progressbar, ProgressBar.class);
		bt = findViewById(R.id.activity_content_btn, Button.class);
		email = findViewById(R.id.email, EditText.class);
		content = findViewById(R.id.a_back_content_edText, EditText.class);
			
		progressBar.setVisibility(View.GONE);
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				final String e = email.getText().toString();
				String check = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";//邮箱验证
				Pattern regex = Pattern.compile(check);
				Matcher em = regex.matcher(e);
				
				// Eleven-digit mobile numbers: 13 plus any digit, 15 plus any digit except 4, or
				// 18 plus 0 or 5 to 9, then eight more digits; 13812345678 matches and 15412345678
				// does not.
				Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
				Matcher phone = p.matcher(e);
				
				if(!em.matches() && !phone.matches()){
					//邮箱、手机号没填写或写错的情况下
					Toast.makeText(BackActivity.this, "请填写Email或手机号码", Toast.LENGTH_SHORT)
					.show();
				}else{					
					final String c = content.getText().toString();
					progressBar.setVisibility(View.VISIBLE);
					if(e != null && !e.equals("")){
						//邮箱填写了
						if(c != null && !c.equals("")){//意见反馈内容不为空
							// The request goes out only after this 800 ms delay, so the progress
							// bar stays visible for that time and is hidden just before the call.
							handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									progressBar.setVisibility(View.GONE);

									//提交意见反馈内容
									getWebService().back(getCurrentUser().getInt("userid"), c, e, callback);
								}
							}, 800);
						}else{
							//意见反馈内容为空的情况下
							progressBar.setVisibility(View.GONE);
							Toast.makeText(BackActivity.this, "请填写反馈内容", Toast.LENGTH_SHORT).show();
						}						
					}else{
						//邮箱没填写
						progressBar.setVisibility(View.GONE);
						Toast.makeText(BackActivity.this, "请填写邮箱", Toast.LENGTH_SHORT).show();
					}
				}			}
		});
	}
	
	private OnWebCallback callback = new OnWebCallback() {
		
		@Override
		public void onSuccess(JSONObject obj) throws JSONException {
			// Only CODE_0000 counts as success; any other code shows the server's msg text and
			// keeps the form open for another try.
			if(obj.getString("code").equals("CODE_0000")){
				//意见反馈提交成功
				Toast.makeText(BackActivity.this, "反馈成功", Toast.LENGTH_SHORT).show();
				BackActivity.this.finish();
			}else{
				Toast.makeText(BackActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onException() {
			Toast.makeText(BackActivity.this, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onBindView() {
		bt_back = findViewById(R.id.back_bt, Button.class);
	}
	
	@Override
	protected void onBindListener() {
		// Uses bt_back, so onBindView must already have assigned it.
		ListenBinder.bind(bt_back, new TouchShadowListener(TouchShadowListener.Shadow.FILTER) {
			
			@Override
			public void onClick() {
				BackActivity.this.finish();
			}
		});
	}

	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_static, R.anim.slide_left_out);
	}
}
