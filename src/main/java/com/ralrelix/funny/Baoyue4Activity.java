/*
 * Shows another monthly music-package page with its own title, description, pricing text and
 * ten-song list. The layout goes to the base activity in onCreate. onBindView looks up the widgets
 * into fields, and onBindData relies on those fields: it sets the texts, turns the music and name
 * arrays into adapter rows, and hooks the buy image and list clicks. The title arrives via
 * timeCallback, which startThread is given by name, and the back button leaves through finish with
 * a custom transition.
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

public class Baoyue4Activity extends PDMActivity<DBSqlite, WebService> {

    private Button bt_back;
    private TextView xt_title;
    private TextView tishi_tv;
   
    private TextView zifeitishi_tv;
    private TextView zifeitishineirong_tv;
    ImageView goumai_img;
    ListView listView;
    
    /**
     * music and name are read together by index in onBindData. name must not be shorter than
     * music, or the loop overruns it; both hold 10 entries here.
     */
    String[] music = new String[]{"那又怎样呢","装睡的人","你不懂我的心","只得一次","恋上外星人","灵魂伴侣","三十好几","如果可以","车站里的女孩","暖身幸福"};
    String[] name = new String[]{"蓝又时","陈楚生","钟嘉欣","关淑怡","张智霖","胡杏儿","张信哲","李健","林颐","蔡旻佑"};
    String[] music_no = new String[]{"60073228047", "60073227680",  "60073227901",
    		            "60073227895",  "60073227916",  "60073227940",  "60073227649",
    		            "60073227620",  "60073227605",  "60073228152"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passes R.layout.activity_baoyue4 to the base class's onCreate overload, which takes the
		// layout id along with the saved state.
		super.onCreate(savedInstanceState, R.layout.activity_baoyue4);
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
		// The string must stay equal to the name of the public timeCallback method, since that
		// method is not called anywhere else in this class.
		startThread("timeCallback", this, 600);
		tishi_tv.setText("【包月介绍】我的音乐，我的故事。每一首歌，都代表一段故事，一段感情，" +
				  "歌中记录着过去的时光，珍藏着逝去的旋律。聆听别人的声音，想自己的故事。国粹戏曲10元包，不定期华语歌曲，让你在歌声中感悟。专属包10元/月，订购后可免费下载包内任意歌曲。");
		
		zifeitishi_tv.setText("【资费介绍】业务资费优惠：");
		zifeitishineirong_tv.setText("1、普通会员订购专属包月包享受9折优惠\n"+
				"2、高级会员订购专属包月包享受7折优惠\n"+
				"3、包月用户免费下载包月所有歌曲");
		
		
		
		// One HashMap per row, keyed "music" and "name"; row 1, for example, is {music=装睡的人,
		// name=陈楚生}.
		List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		for(int i = 0; i < music.length; i++)
		{
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("music", music[i]);
			hm.put("name", name[i]);
			data.add(hm);
		}
		
		// The from-keys and to-ids line up by position: "music" goes to R.id.music_tv and "name"
		// goes to R.id.name_tv inside the item_musicdownload layout.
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
		// TouchShadowListener with Shadow.FILTER handles the touch on the back button, and its
		// onClick closes the activity through the finish override.
		ListenBinder.bind(bt_back, new TouchShadowListener(TouchShadowListener.Shadow.FILTER){
			@Override
			public void onClick() {
				
				finish();
			}
		});
	}

	
	
	/**
	 * Reached through startThread in onBindData rather than called directly; it sets the title
	 * text from R.string.baoyue4.
	 */
	public void timeCallback()
	{
		xt_title.setText(R.string.baoyue4);
	}
	@Override
	public void finish() {
		super.finish();
		// Runs right after super.finish() so that the slide_static and slide_left_out animations
		// replace the default transition for this close.
		overridePendingTransition(R.anim.slide_static, R.anim.slide_left_out);
		
	}
	
	
}
