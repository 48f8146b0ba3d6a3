/*
 * Shows the 2-yuan monthly song bundle page: a title, fixed introduction and pricing texts, the
 * bundle's song list, and a buy button. The layout is passed to the inherited onCreate, and
 * onBindView then looks up the views that onBindData and onBindListener use. The title is not set
 * with the other texts; onBindData hands the name timeCallback and 600 to the inherited
 * startThread, and timeCallback sets the title. The back button closes the page through the
 * overridden finish, which adds a slide-out transition.
 */
package com.ralrelix.funny;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gf.ListenBinder;
import com.android.gf.PDMActivity;
import com.android.gf.listener.TouchShadowListener;
import com.ralrelix.funny.db.DBSqlite;
import com.ralrelix.funny.web.WebService;
import com.ralrelix.funny2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 2元包月
 * 
 */
public class Baoyue1Activity extends PDMActivity<DBSqlite, WebService> {

	private Button bt_back;
	private TextView xt_title,tishi_tv,zifeitishi_tv,zifeitishineirong_tv;
	ImageView goumai_img;
	ListView listView;//列表
	/**
	 * Parallel arrays where music[i] is sung by name[i]; the list loop reads name at every music
	 * index, so name needs at least as many entries as music.
	 */
	String[] music = {"最后的演出","盛末夏"}; 
	String[] name = {"苏子扬", "石文"}; 
	String[] music_no = {"60070400459","60070400419"}; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState, R.layout.activity_baoyue1);
	}
	@Override
	protected void onResume() {
		
		super.onResume();
	}

	@Override
	protected void onBindView() {
		bt_back = findViewById(R.id.back_bt, Button.class);
		xt_title = findViewById(R.id.title_xt, TextView.class);
		tishi_tv = findViewById(R.id.tishi, TextView.class);
		zifeitishi_tv = findViewById(R.id.zifeitishi, TextView.class);
		zifeitishineirong_tv = findViewById(R.id.zifeitishineirong, TextView.class);
		goumai_img = findViewById(R.id.goumai, ImageView.class);
		listView = findViewById(R.id.list, ListView.class);
		
	}

	@Override
	protected void onBindData() {
		
		startThread("timeCallback", this, 600);
		tishi_tv.setText("【包月介绍】最近网络流行什么歌曲？最新神曲你听了吗？流行经典2元包，为你搜罗网络经典之作。2元/月，订购后可免费下载包内任意歌曲。");
		zifeitishi_tv.setText("【资费介绍】业务资费优惠:");
		zifeitishineirong_tv.setText("1、普通会员订购专属包月包享受9折优惠\n2、高级会员订购专属包月包享受7折优惠\n3、包月用户免费下载包月所有歌曲");
		//列表展示
		List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();  
		for(int i = 0;i<music.length;i++){  
			HashMap<String, String> hm = new HashMap<String, String>();  
			hm.put("music", music[i]);  
			hm.put("name", name[i]);
			data.add(hm);  
			
		}  
		// The from and to arrays pair by position, so the music key fills music_tv and the name
		// key fills name_tv in each item_musicdownload row.
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, data, R.layout.item_musicdownload ,new String[]{"music","name"} ,new int[]{R.id.music_tv,R.id.name_tv} );  
		listView.setAdapter(simpleAdapter);
		listView.setOnItemClickListener(
			new AdapterView.OnItemClickListener() {
				public void onItemClick(
					AdapterView<?> arg0, 
					View arg1,
					int arg2,
					long arg3) {
				}
			}
		); 
		
		//购买按钮
		goumai_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Every tap only shows a long toast that ordering is not possible, and no request
				// is sent.
				Toast.makeText(
						getApplicationContext(), 
						"无法订购", 
						Toast.LENGTH_LONG).show();
			}
		});  
	}
	
	@Override
	protected void onBindListener() {
		ListenBinder.bind(bt_back, new TouchShadowListener(TouchShadowListener.Shadow.FILTER) {
			
			@Override
			public void onClick() {
				Baoyue1Activity.this.finish();
			}
		});
	}
	
	public void timeCallback(){
		xt_title.setText(R.string.baoyue1);
	}
	
	@Override
	public void finish() {
		super.finish();
		// The same exit transition as the other screens that override finish.
		overridePendingTransition(R.anim.slide_static, R.anim.slide_left_out);
	}
}
