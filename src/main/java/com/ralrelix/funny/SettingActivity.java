/*
 * Drives the settings screen, where each LButton row opens another screen or changes a setting.
 * The cache row shows the total size of a cache folder in megabytes, recomputed on open and after
 * clearing. The Wi-Fi row mirrors the static Const.WIFI flag, which a tap inverts. The login row
 * routes by the stored user's id. Clearing the cache also sends a main-list refresh through RM.
 * onBindView hides the wxin row.
 */
package com.ralrelix.funny;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.gf.ListenBinder;
import com.android.gf.PDMActivity;
import com.android.gf.listener.TouchShadowListener;
import com.ralrelix.funny.db.Const;
import com.ralrelix.funny.db.DBSqlite;
import com.ralrelix.funny.web.WebService;
import com.ralrelix.funny.widget.LButton;
import com.ralrelix.funny2.R;

import java.io.File;

public class SettingActivity extends PDMActivity<DBSqlite, WebService> {
	private Button bt_back;
	private TextView xt_title;
	private LButton bt_login;
	private LButton bt_cache;
	private LButton bt_wifi;
	private LButton bt_help;
	private LButton bt_weibo;
	private LButton bt_wxin;
	private LButton bt_reback;
	private LButton bt_about;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_setting);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onBindView() {
		bt_login = findViewById(R.id.login_bt, LButton.class);
		bt_cache = findViewById(R.id.cache_bt, LButton.class);
		bt_wifi = findViewById(R.id.wifi_bt, LButton.class);
		bt_help = findViewById(R.id.help_bt, LButton.class);
		bt_weibo = findViewById(R.id.weibo_bt, LButton.class);
		bt_wxin = findViewById(R.id.wxin_bt, LButton.class);
		bt_reback = findViewById(R.id.reback_bt, LButton.class);
		bt_about = findViewById(R.id.about_bt, LButton.class);
		bt_back = findViewById(R.id.back_bt, Button.class);
		xt_title = findViewById(R.id.title_xt, TextView.class);
		bt_wxin.setVisibility(View.GONE);
	}

	@Override
	protected void onBindData() {
		// Both rows show their current state as soon as the screen opens, before the delayed title
		// text appears.
		setCache();
		setWifi();
		startThread("timeCallback", this, 600);
	}

	@Override
	protected void onBindListener() {
		ListenBinder.bind(bt_back, new TouchShadowListener(TouchShadowListener.Shadow.FILTER) {
			@Override
			public void onClick() {
				finish();
			}
		});
		ListenBinder.bind(bt_login, new TouchShadowListener(TouchShadowListener.Shadow.COLOR) {
			@Override
			public void onClick() {
				// A userid of 0 means no stored logged-in user, which sends the user to
				// LoginActivity. Any other id opens AccountActivity.
				if(getCurrentUser().getInt("userid")!=0){
					startActivity(new Intent(thisContext(), AccountActivity.class));
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_static);
				}else{
					startActivity(new Intent(thisContext(),
							LoginActivity.class));
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_static);
				}
			}
		});
		ListenBinder.bind(bt_cache, new TouchShadowListener(TouchShadowListener.Shadow.FILTER) {
			@Override
			public void onClick() {
				// The size is recomputed right after clearing, so the row shows what is left. The
				// broadcast then asks the main list to refresh with news type 1, the app name as
				// title and search 0.
				clearFileCache();
				setCache();
				String name = getResources().getString(R.string.app_name);
				RM.refreshMainList(thisContext(), 1, name, 0);
			}
		});
		ListenBinder.bind(bt_wifi, new TouchShadowListener(TouchShadowListener.Shadow.FILTER) {
			@Override
			public void onClick() {
				// Const.WIFI is static, so the inverted value is shared with any other code that
				// reads it. setWifi then redraws the switch to match.
				Const.WIFI = !Const.WIFI;
				setWifi();
			}
		});
		ListenBinder.bind(bt_help, new TouchShadowListener(TouchShadowListener.Shadow.FILTER) {
			@Override
			public void onClick() {
			}
		});
		ListenBinder.bind(bt_weibo, new TouchShadowListener(TouchShadowListener.Shadow.FILTER) {
			@Override
			public void onClick() {
				// Opens WebActivity with a title in the "text" extra and a page address in the
				// "url" extra.
				Intent intent = new Intent(SettingActivity.this,WebActivity.class);
				intent.putExtra("text", "官方微博");
				intent.putExtra("url", "http://weibo.com/u/1234567890");
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_static);
			}
		});
		ListenBinder.bind(bt_wxin, new TouchShadowListener(TouchShadowListener.Shadow.FILTER) {
			@Override
			public void onClick() {
				
			}
		});
		ListenBinder.bind(bt_reback, new TouchShadowListener(TouchShadowListener.Shadow.FILTER) {
			@Override
			public void onClick() {
				startActivity(new Intent(SettingActivity.this, BackActivity.class));
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_static);
			}
		});
		ListenBinder.bind(bt_about, new TouchShadowListener(TouchShadowListener.Shadow.FILTER) {
			@Override
			public void onClick() {
				startActivity(new Intent(SettingActivity.this, AboutActivity.class));
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_static);
			}
		});
	}
	
	@SuppressLint("DefaultLocale")
	private void setCache(){
		File f = new File("/sdcard/funny/");
		// Bytes are divided by 1024 twice and formatted to two decimals. For example, 3,145,728
		// bytes gives 3.00, shown as "3.00MB", and an empty or missing folder gives "0.00MB".
		long cache = getFileSize(f,0);
		String cach = String.format("%.2f",((Float.valueOf(cache)/1024)/1024));
		bt_cache.setIconText(cach+"MB");
	}
	
	private void setWifi(){
		if(Const.WIFI){
			bt_wifi.setIconButtonBackground(R.drawable.geren_kaiguanon);
		}else{
			bt_wifi.setIconButtonBackground(R.drawable.geren_kaiguanoff);
		}
	}
	
	public void timeCallback() {
		xt_title.setText(R.string.setting);
	}
	
	/**
	 * Adds the byte length of every file under f, descending into subfolders, to size and returns
	 * the total. Each recursive call starts from 0 and its result is added to the running size.
	 */
	private long getFileSize(File f,long size){    
	    File flist[] = f.listFiles();    
	    // missing or unreadable directory
	    if (flist == null) {
	    	// The running total comes back unchanged, which is also what happens when f is a plain
	    	// file.
	    	return size;
	    }
	    for(File file : flist){
	    	if( file.isFile() ){
	    		size = size + file.length();
	    	}else{
	    		size = size + getFileSize(file,0);
	    	}
	    }    
	    return size;
	}
	
	@Override
	public void finish() {
		super.finish();
		// Pairs with the slide-in used to open this screen, so leaving slides it out to the left.
		overridePendingTransition(R.anim.slide_static,R.anim.slide_left_out);
	}

}
