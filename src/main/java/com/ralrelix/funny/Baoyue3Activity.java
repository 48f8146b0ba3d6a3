/*
 * Shows one monthly music-package page with a title, fixed description and pricing text, a list of
 * songs with artists, a buy image and a back button. onCreate hands the layout to the base
 * activity. onBindView stores the widgets in fields, and onBindData then fills them, builds the
 * list adapter and attaches the click handlers, so it depends on onBindView having run first. The
 * title is set through timeCallback, which onBindData passes to startThread by name. Closing goes
 * through the overridden finish, which adds a custom transition.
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

public class Baoyue3Activity extends PDMActivity<DBSqlite, WebService> {

    private Button bt_back;
    private TextView xt_title;
    private TextView tishi_tv;
   
    private TextView zifeitishi_tv;
    private TextView zifeitishineirong_tv;
    ImageView goumai_img;
    ListView listView;
    
    /**
     * Parallel arrays: entry i of music and entry i of name make one list row. name needs at least
     * as many entries as music, or the loop in onBindData throws ArrayIndexOutOfBoundsException;
     * here both hold 8.
     */
    String[] music = new String[]{"妹子","淡如水","伤过无悔","相拥时光","下一次见面","中秋美女逗你玩","我是你的收音机","斩断情丝"};
    String[] name = new String[]{"依兴驰","苏子扬","李丁","林昌德","柳丁","The Rock","依兴驰","李丁"};
    String[] music_no = new String[]{"60070400493","60070400472","60070400458","60070400438","60070400424","60070400128","60070400487","60070400456"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout id goes to the base class's two-argument onCreate instead of a setContentView
		// call here.
		super.onCreate(savedInstanceState, R.layout.activity_baoyue3);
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
		// timeCallback is referenced only by this string, so renaming that method without changing
		// the string here would cut the title update loose.
		startThread("timeCallback", this, 600);
		tishi_tv.setText("【包月介绍】玩转华语潮流，共享音乐盛宴。或经典或潮流，或抒情或雷人，音乐总会给你惊喜。国粹8元包，不定期更新好玩的华语歌曲，让你的音乐与众不同。专属包8元/月，订购后可免费下载包内任意歌曲。");
		
		zifeitishi_tv.setText("【资费介绍】业务资费优惠：");
		zifeitishineirong_tv.setText("1、普通会员订购专属包月包享受9折优惠\n"+
				"2、高级会员订购专属包月包享受7折优惠\n"+
				"3、包月用户免费下载包月所有歌曲");
		
		
		
		// Builds one map per song; index 0, for example, gives {music=妹子, name=依兴驰}. The keys must
		// match the from-array given to SimpleAdapter below.
		List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		for(int i = 0; i < music.length; i++)
		{
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("music", music[i]);
			hm.put("name", name[i]);
			data.add(hm);
		}
		
		// SimpleAdapter pairs the keys with the view ids by position, so "music" fills
		// R.id.music_tv and "name" fills R.id.name_tv in each item_musicdownload row.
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
		// The back button closes the page through the overridden finish below, so it gets the
		// custom exit transition.
		ListenBinder.bind(bt_back, new TouchShadowListener(TouchShadowListener.Shadow.FILTER){
			@Override
			public void onClick() {
				
				finish();
			}
		});
	}

	
	
	/**
	 * Kept public with no parameters because startThread in onBindData names it; it only sets the
	 * title from R.string.baoyue3.
	 */
	public void timeCallback()
	{
		xt_title.setText(R.string.baoyue3);
	}
	@Override
	public void finish() {
		super.finish();
		// overridePendingTransition replaces the default exit animation with slide_static and
		// slide_left_out, and it must come right after super.finish() to apply to this close.
		overridePendingTransition(R.anim.slide_static, R.anim.slide_left_out);
		
	}
	
	
}
