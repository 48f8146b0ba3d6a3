/*
 * Menu of content sections that closes with a slide-down animation. Four buttons send a Broad to
 * MainActivity carrying a news type, a title and a search flag, then close this screen. The other
 * buttons open settings, trends, a recommended-apps web page, a music screen, or a download
 * confirmation for a music app. On each resume the current user's nickname is shown, or hidden
 * when no user is signed in.
 */
package com.ralrelix.funny;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.gf.ListenBinder;
import com.android.gf.PDMActivity;
import com.android.gf.listener.TouchShadowListener;
import com.android.gf.receiver.Broad;
import com.ralrelix.funny.db.DBSqlite;
import com.ralrelix.funny.util.zhongyin.TuijianMusicActivity;
import com.ralrelix.funny.web.WebService;
import com.ralrelix.funny.widget.LButton;
import com.ralrelix.funny2.R;

/** 栏目类表 */
public class ListActivity extends PDMActivity<DBSqlite,WebService>
{
	private Button bt_back;
	/**
	 * Menu buttons bound in onBindView; each uses the colour touch shadow, while bt_back uses the
	 * filter shadow.
	 */
	private LButton bt_gxdq,bt_mrjt,bt_dzjs,bt_setting,bt_trends,bt_save,bt_app,bt_music,download_migu;
	private TextView nameText;

	/**
	 * Direct APK link, opened with ACTION_VIEW once the user confirms the dialog bound in
	 * onBindListener.
	 */
	private String MIGU_DOWNLOAD_URL = "http://api.music.example:9890/MobileMusic503_014732W_cp25.apk";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_list);
	}
	@Override
	protected void onResume(){
		super.onResume();
		// userid 0 is treated as no signed-in user, so the name label is hidden; checking on every
		// resume updates it after returning from another screen.
		if(getCurrentUser().getInt("userid") == 0){
			nameText.setVisibility(View.GONE);
		}else{
			nameText.setVisibility(View.VISIBLE);
			nameText.setText(getCurrentUser().getString("nickname"));
		}
	}
	
	@Override
	protected void onBindView() {
		bt_back = findViewById(R.id.back_bt, Button.class);
		bt_gxdq = findViewById(R.id.gxdq_bt, LButton.class);
		bt_mrjt = findViewById(R.id.mrjt_bt, LButton.class);
		bt_dzjs = findViewById(R.id.dzjs_bt, LButton.class);
		bt_setting = findViewById(R.id.setting_bt, LButton.class);
		bt_trends = findViewById(R.id.trends_bt, LButton.class);
		bt_save = findViewById(R.id.save_bt, LButton.class);
		bt_app = findViewById(R.id.command_bt, LButton.class);
		bt_music = findViewById(R.id.commandMusic_bt, LButton.class);
		download_migu = findViewById(R.id.download_migu, LButton.class);
		nameText = findViewById(R.id.name_text,TextView.class);
	}

	@Override
	protected void onBindListener() {
		ListenBinder.bind(bt_back, new TouchShadowListener(TouchShadowListener.Shadow.FILTER){
			@Override
			public void onClick() {
				finish();
			}});
		ListenBinder.bind(bt_gxdq ,new TouchShadowListener(TouchShadowListener.Shadow.COLOR){
			public void onClick(){
				// News type 1 with search 0 under the app name; the save button reuses type 1 but
				// with search 1.
				refreshList(1, getResources().getString(R.string.app_name),0);
			}});
		ListenBinder.bind(bt_mrjt, new TouchShadowListener(TouchShadowListener.Shadow.COLOR){
			@Override
			public void onClick() {
				refreshList(2, getResources().getString(R.string.mrjt),0);
			}});
		ListenBinder.bind(bt_dzjs, new TouchShadowListener(TouchShadowListener.Shadow.COLOR){
			@Override
			public void onClick() {
				refreshList(3, getResources().getString(R.string.dzjs),0);
			}});
		ListenBinder.bind(bt_setting, new TouchShadowListener(TouchShadowListener.Shadow.COLOR){
			@Override
			public void onClick() {
				startActivity(new Intent(thisContext(), SettingActivity.class));
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_static);
			}});
		ListenBinder.bind(bt_trends, new TouchShadowListener(TouchShadowListener.Shadow.COLOR){
			@Override
			public void onClick() {
				startActivity(new Intent(thisContext(), TrendsActivity.class));
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_static);
			}});
		ListenBinder.bind(bt_save, new TouchShadowListener(TouchShadowListener.Shadow.COLOR){
			@Override
			public void onClick() {
				refreshList(1, getResources().getString(R.string.save),1);
			}});
		ListenBinder.bind(bt_app, new TouchShadowListener(TouchShadowListener.Shadow.COLOR){
			@Override
			public void onClick() {
				Intent intent = new Intent(ListActivity.this,WebActivity.class);
				intent.putExtra("text", "推荐应用");
				// WebActivity receives a page title and a URL built from the server address in the
				// IP string resource plus moreapp.jsp.
				intent.putExtra("url", getString(R.string.IP) + "moreapp.jsp");
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_static);
			}});
		ListenBinder.bind(bt_music, new TouchShadowListener(TouchShadowListener.Shadow.COLOR){
			@Override
			public void onClick() {
				startActivity(new Intent(thisContext(), TuijianMusicActivity.class));
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_static);
			}});
		ListenBinder.bind(download_migu, new TouchShadowListener(TouchShadowListener.Shadow.COLOR){
			@Override
			public void onClick() {
				// Asks before leaving the app: confirming hands the APK link to whatever handles
				// ACTION_VIEW, and cancelling only dismisses.
				AlertDialog.Builder builder = new AlertDialog.Builder(ListActivity.this);
				builder.setMessage("确认下载咪咕音乐？");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						Intent intent_download = new Intent(Intent.ACTION_VIEW);
						intent_download.setData(Uri.parse(MIGU_DOWNLOAD_URL));
						startActivity(intent_download);
						dialogInterface.dismiss();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					 @Override  
			                public void onClick(DialogInterface dialogInterface, int i) {  
			                    dialogInterface.dismiss();  
			                }  
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}
	
	/**
	 * Sends a Broad aimed at MainActivity with news_type, news_title and search (0 or 1) as
	 * parameters, then closes this screen.
	 */
	private void refreshList(int newstype,String title,int search){
		Broad broad = new Broad(3,MainActivity.class,0);
		broad.setParam("news_type", newstype);
		broad.setParam("news_title", title);
		broad.setParam("search", search);
		broad.send(thisContext());
		finish();
	}
	
	@Override
	public void finish(){
		super.finish();
		overridePendingTransition(R.anim.slide_static,R.anim.slide_bottom_out);
	}
}
