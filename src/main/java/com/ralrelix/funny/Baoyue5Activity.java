/*
 * Shows a third monthly music-package page, with a sixteen-song list, description and pricing
 * text, a buy image and a back button. The base activity receives the layout in onCreate.
 * onBindView fills the widget fields that onBindData later uses to set the texts, build one
 * adapter row per song from the parallel music and name arrays, and attach click handlers. The
 * title is set in timeCallback, which onBindData hands to startThread by name. The back button
 * calls finish, which is overridden to add a custom transition.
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

public class Baoyue5Activity extends PDMActivity<DBSqlite, WebService> {

    private Button bt_back;
    private TextView xt_title;
    private TextView tishi_tv;
   
    private TextView zifeitishi_tv;
    private TextView zifeitishineirong_tv;
    ImageView goumai_img;
    ListView listView;
    
    /**
     * Row i of the list takes music[i] as the song and name[i] as the artist. The arrays hold 16
     * entries each, and some artists repeat, such as 简凤君 at indexes 1, 6 and 9.
     */
    String[] music = new String[]{"白蜡烛","真幸福","同一只手同一张口","你是谁","亲眼看见你","提摩太前书","感谢天父",
    		        "诗篇贰叄篇华尔兹","呼喊你名不止息","靠他必熬过","怎么分辨原装和组装电池","五毛钱不还的诅咒","关上世界的门","孩子气","小散步","爱的自由式"
				    };
    
    /**
     * Must stay at least as long as music, because the loop in onBindData indexes name with each
     * music index.
     */
    String[] name = new String[]{"对号入座","简凤君","李伯尔尼","李宣榕","黄银山","李伯尔尼","简凤君","李宣榕","黄银山","简凤君","默默","默默","李宣榕",
    		                     "七号青","法式绮思","蔡旻佑"};
    
    String[] music_no = new String[]{"60073228220",
    	"60073228219",
    	"60073228218",
    	"60073228217",
    	"60073228216",
    	"60073228215",
    	"60073228214",
    	"60073228213",
    	"60073228212",
    	"60073228211",
    	"60073228170",
    	"60073228169",
    	"60073228210",
    	"60073228162",
    	"60073228161",
    	"60073228156"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout id R.layout.activity_baoyue5 goes to the base class's two-argument onCreate.
		super.onCreate(savedInstanceState, R.layout.activity_baoyue5);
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
		zifeitishineirong_tv= findViewById(R.id.zifeitishineirong, TextView.class);
		goumai_img= findViewById(R.id.goumai, ImageView.class);
		listView= findViewById(R.id.list, ListView.class);
		
		
	}
	
	@Override
	protected void onBindData() {
		// Passes timeCallback by its name as a string, so that method must keep that exact name.
		startThread("timeCallback", this, 600);
		tishi_tv.setText("【包月介绍】新鲜的歌曲，新鲜的情感。新歌首发16元包，每月为你搜罗最新的华语新声，给你不一样的新感觉。订购包月后，可免费下载包内歌曲。");
		
		zifeitishi_tv.setText("【资费介绍】业务资费优惠：");
		zifeitishineirong_tv.setText("1、普通会员订购专属包月包享受9折优惠\n"+
				"2、高级会员订购专属包月包享受7折优惠\n"+
				"3、包月用户免费下载包月所有歌曲");
		
		
		
		// Each map holds one song under "music" and its artist under "name"; index 15, for
		// example, gives {music=爱的自由式, name=蔡旻佑}.
		List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		for(int i = 0; i < music.length; i++)
		{
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("music", music[i]);
			hm.put("name", name[i]);
			data.add(hm);
		}
		
		// "music" maps to R.id.music_tv and "name" maps to R.id.name_tv, matched by position in
		// the two arrays. A key not present in the maps would leave its view unfilled.
		SimpleAdapter simpleAdapter = new SimpleAdapter(this,data,R.layout.item_musicdownload,
				new String[] {"music","name"},
				new int[] {R.id.music_tv,R.id.name_tv});
		listView.setAdapter(simpleAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// item clicks do nothing
			}
			
		});
		goumai_img.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) {
				Toast.makeText(getApplicationContext(), "无法订购", Toast.LENGTH_LONG).show();
				
			}
			
		});
		
	}
	
	@Override
	protected void onBindListener() {
		// Touches on the back button go to TouchShadowListener with Shadow.FILTER, and its onClick
		// ends the page through the overridden finish.
		ListenBinder.bind(bt_back, new TouchShadowListener(TouchShadowListener.Shadow.FILTER){
			@Override
			public void onClick() {
				
				finish();
			}
		});
	}

	
	
	/**
	 * Invoked through the startThread call in onBindData; it only sets the title from
	 * R.string.baoyue5.
	 */
	public void timeCallback()
	{
		xt_title.setText(R.string.baoyue5);
	}
	@Override
	public void finish() {
		super.finish();
		// Must follow super.finish() so the slide_static and slide_left_out animations are used
		// for this close instead of the default transition.
		overridePendingTransition(R.anim.slide_static, R.anim.slide_left_out);
		
	}
	
	
}
