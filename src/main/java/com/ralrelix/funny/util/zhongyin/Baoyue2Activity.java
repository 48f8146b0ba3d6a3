/*
 * Shows a five-song monthly package with the same list-and-dialog flow. A tapped row selects its
 * id from parallel arrays. Preview runs getRingPrelisten on a worker thread and hands the result
 * to the handler for playback. Download queries a download URL through CPManagerInterface and, on
 * code "000000", saves the file at once on another thread, named after the song with a "(振铃)"
 * suffix. It reuses Baoyue1Activity.ParameterCallbacks, and its handler turns the posted codes
 * into toasts or playback.
 */
package com.ralrelix.funny.util.zhongyin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.CPManagerInterface;
import com.cmsc.cmmusic.common.VibrateRingManagerInterface;
import com.cmsc.cmmusic.common.data.CrbtPrelistenRsp;
import com.cmsc.cmmusic.common.data.DownloadResult;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.ralrelix.funny2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Baoyue2Activity extends Activity {
	
	/**
	 * Same values as in Baoyue1Activity but declared separately; the handler acts only on these
	 * five.
	 */
	private static final int MSG_DOWNLOAD_START = 110;
	private static final int MSG_DOWNLOAD_SUCCESS = 111;
	private static final int MSG_DOWNLOAD_FAILED = 112;
	private static final int MSG_TRIAL_PLAY = 113;
	private static final int MSG_RING_PRELISTEN_RESULT = 114;
	/**
	 * The three arrays are parallel, one entry per row, and the row position indexes all of them,
	 * so they must stay the same length.
	 */
	String music[]={"单身日记","残酷游戏","超完美极品","我们都在等待","幸福"};
	String name[]={"安心亚","安心亚","安心亚","安心亚","侯磊"};
	String music_no[]={"60084703577" ,"60084703578" ,"60084703579","60084703570","60073228165"};
	ImageView goumai_img;
	private Button bt_back;
	private boolean init;
	private TextView xt_title,tishi_tv,zifeitishi_tv,zifeitishineirong_tv;
	ListView listView;
	private Handler handler;
	private static final String LEASE_PAYCODE = "600906020000005087";//包月支付代码
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baoyue2);
		// Runs first so that handler exists before any click handler posts to it.
		initHandler();
		// Extras must be present; a missing "init" key reads as false, which makes the buy icon
		// show the init-failed toast.
		init=this.getIntent().getExtras().getBoolean("init");
		setTitle("");
		tishi_tv=(TextView) findViewById(R.id.tishi);
		zifeitishi_tv=(TextView) findViewById(R.id.zifeitishi);
		zifeitishineirong_tv=(TextView) findViewById(R.id.zifeitishineirong);
		goumai_img=(ImageView) findViewById(R.id.goumai);
		listView=(ListView) findViewById(R.id.list);
		bt_back=(Button) findViewById(R.id.back_bt);
		tishi_tv.setText("【包月介绍】美妙音乐，不亦乐乎。唱响主旋律3元包，为了打造做美妙的音乐主旋律，搜罗最动心的歌词。成功订购后可免费下载包内任意歌曲。");
		zifeitishi_tv.setText("【资费介绍】业务资费优惠：");
		zifeitishineirong_tv.setText("1、普通会员订购专属包月包享受9折优惠\n2、高级会员订购专属包月包享受7折优惠\n3、包月用户免费下载包月所有歌曲");
		List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		
		for(int i =0;i<music.length;i++){
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("music", music[i]);
			hm.put("name", name[i]);
			data.add(hm);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(
				this, data, R.layout.item_musicdownload, 
				new String[]{"music","name"}, 
				new int[]{R.id.music_tv,R.id.name_tv});
		listView.setAdapter(simpleAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {			

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
				// For example, tapping the last row passes "60073228165".
				showParameterDialogs("试听/下载", music_no[arg2], new Baoyue1Activity.ParameterCallbacks() {
					
					@Override
					public void callback(final String musicId, int flag) {
						// Preview runs the direct-returning getRingPrelisten call off the main
						// thread and posts the possibly null result.
						if(flag==0){
							new Thread(new Runnable() {
								@Override
								public void run() {
									DownloadResult result = VibrateRingManagerInterface.getRingPrelisten(getApplicationContext() , musicId);
									handler.obtainMessage(MSG_RING_PRELISTEN_RESULT, result).sendToTarget();
								}
							}).start();
						}else if(flag==1){
							CPManagerInterface.queryCPVibrateRingTimeDownloadUrl(Baoyue2Activity.this, musicId, new CMMusicCallback<OrderResult>() {
							@Override
							public void operationResult(final OrderResult result) {
							// A null result, or any code but "000000", ends the callback with no
							// message or toast.
							if (result != null && "000000".equals(result.getResCode())) {
								new Thread(new Runnable() {
									@Override
									public void run() {
											Message msg = Message.obtain();
											msg.what = MSG_DOWNLOAD_START;
											handler.sendMessage(msg);
											// Posted START comes before the blocking download; row
											// 4 saves as "幸福(振铃).mp3".
											boolean b = Download.download(result.getDownUrl(),
													music[arg2]+"(振铃).mp3");
											if (b) {
												Message msg1 = Message.obtain();
												msg1.what = MSG_DOWNLOAD_SUCCESS;
												handler.sendMessage(msg1);
											} else {
												Message msg2 = Message.obtain();
												msg2.what = MSG_DOWNLOAD_FAILED;
												handler.sendMessage(msg2);
											}
										
									}
								}).start();
							}
							}
							});
						}
					}
				});
			}
		});
		goumai_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// With init false the click shows the failure toast; with init true it does
				// nothing further.
				if (!init) {
					Toast.makeText(Baoyue2Activity.this, "初始化失败！", Toast.LENGTH_LONG).show();
                	return;
				}
			}
		});
		bt_back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Baoyue2Activity.this.finish();
			}
		});
	}
	private void initHandler(){
		// Overrides dispatchMessage, so every message lands here on the main thread where onCreate
		// built it; unknown codes are ignored.
		handler = new Handler() {
			public void dispatchMessage(android.os.Message msg) {
				switch (msg.what) {
				case MSG_DOWNLOAD_START:
					Toast.makeText(getApplicationContext(), "开始下载", Toast.LENGTH_LONG)
							.show();
					break;
				case MSG_DOWNLOAD_SUCCESS:
					Toast.makeText(getApplicationContext(), "下载成功！", Toast.LENGTH_LONG)
							.show();
					
					break;
				case MSG_DOWNLOAD_FAILED:
					Toast.makeText(getApplicationContext(), "下载失败！", Toast.LENGTH_LONG)
							.show();
					break;
				// Needs a CrbtPrelistenRsp and plays its stream URL; a null obj returns after the
				// toast.
				case MSG_TRIAL_PLAY:
					if(msg.obj ==null){
						Toast.makeText(getApplicationContext(), "试听失败!", Toast.LENGTH_LONG).show();
						return;
					}
					CrbtPrelistenRsp c = (CrbtPrelistenRsp)msg.obj;
					Log.w("debug", msg.obj.toString());
					MediaPlayerUtil.musicPlay(c.getStreamUrl());
					break;
				// Plays the download URL from the preview result; a null result shows the
				// preview-failed toast instead.
				case MSG_RING_PRELISTEN_RESULT:
					if(msg.obj ==null){
						Toast.makeText(getApplicationContext(), "试听失败!", Toast.LENGTH_LONG).show();
						return;
					}
					DownloadResult result = (DownloadResult) msg.obj;
					MediaPlayerUtil.musicPlay(result.getDownUrl());
					break;
				}

			};
		};
		
	}
	

	/**
	 * Cancel closes without a callback; 试听 calls back with flag 0 and 确认 with flag 1, both with
	 * the same id, and a null callback leaves only the closing.
	 */
	void showParameterDialogs(String title,final String music_no, final Baoyue1Activity.ParameterCallbacks callback) {
		new AlertDialog.Builder(this).setTitle(title).setMessage("是否要" + title + "？点击确定查看详细信息").setNegativeButton("取消", null)
				.setNeutralButton("试听", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (callback != null) {
							callback.callback(music_no, 0);
						}
					}
				}).setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 下载逻辑
						if (callback != null) {
							callback.callback(music_no, 1);
						}
					}
				}).show();
	}
}
