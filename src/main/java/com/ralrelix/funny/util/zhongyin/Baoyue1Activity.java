/*
 * Shows a monthly song package of three fixed songs and lets the user preview or download each
 * one. The list rows come from three parallel arrays, and a tapped row's position picks the song
 * id. A tap opens a choice dialog. Preview fetches a ring preview URL on a worker thread and hands
 * it to the handler, which plays it. Download queries a download URL through CPManagerInterface
 * and, on code "000000", shows a dialog whose download button fetches the file on another thread.
 * Worker threads report only through message codes that the handler turns into toasts or playback,
 * so initHandler must run before any listener can fire.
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

public class Baoyue1Activity extends Activity {

	private static final String LEASE_PAYCODE = "600906020000005023";// 包月支付代码
	private Button bt_back;
	/**
	 * Assigned on the worker thread in the MSG_ORDER_DOWNLOAD_RESULT branch and read back on that
	 * same thread to pick the outcome message.
	 */
	boolean b;
	/**
	 * Codes the handler switches on; background threads post them so that toasts and playback
	 * happen on the thread that created the handler.
	 */
	private static final int MSG_DOWNLOAD_START = 110;
	private static final int MSG_DOWNLOAD_SUCCESS = 111;
	private static final int MSG_DOWNLOAD_FAILED = 112;
	private static final int MSG_TRIAL_PLAY = 113;
	private static final int MSG_RING_PRELISTEN_RESULT = 114;
	private static final int MSG_ORDER_DOWNLOAD_RESULT = 115;
	private TextView tishi_tv;
	private TextView zifeitishi_tv;
	private TextView zifeitishineirong_tv;

	private TextView xt_title;

	/**
	 * Set to false after a ring download in the MSG_ORDER_DOWNLOAD_RESULT branch succeeds.
	 */
	boolean cancel = true;

	private Handler handler;
	ListView listView;
	ImageView goumai_img;
	private boolean init;
	/**
	 * Entry i of music, name and music_no describes one row, and a row position indexes all three,
	 * so they must keep the same length; the fill loop is bounded only by music.length.
	 */
	String music[] = { "最后的演出", "燃烧的蔬菜", "致那些爱情" };
	String name[] = { "苏子扬", "柳丁", "熊胡杰" };
	String music_no[]={"60070400459" ,"60070400564" ,"60081602686"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baoyue1);
		// Must come before any listener is set, because every click path posts to handler.
		initHandler();
		setTitle("");
		// The starting intent must carry extras or this throws; a missing "init" key reads as
		// false.
		init = getIntent().getExtras().getBoolean("init");
		tishi_tv=(TextView) findViewById(R.id.tishi);
		zifeitishi_tv=(TextView) findViewById(R.id.zifeitishi);
		zifeitishineirong_tv=(TextView) findViewById(R.id.zifeitishineirong);
		goumai_img = (ImageView) findViewById(R.id.goumai);
		listView = (ListView) findViewById(R.id.list);
		
		tishi_tv.setText("【包月介绍】最近网络流行什么歌曲？最新神曲你听了吗？流行经典2元包，为你搜罗网络经典之作。2元/月，订购后可免费下载包内任意歌曲。");
		zifeitishi_tv.setText("【资费介绍】业务资费优惠:");
		zifeitishineirong_tv.setText("1、普通会员订购专属包月包享受9折优惠\n2、高级会员订购专属包月包享受7折优惠\n3、包月用户免费下载包月所有歌曲");
		List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < music.length; i++) {
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("music", music[i]);
			hm.put("name", name[i]);
			data.add(hm);
		}
		// 将数据源 data 映射到 item_musicdownload.xml 布局文件中的两个组件
		// Context, 数据源， 布局文件， 哪几个字段来源于数据源， 哪几个组件来映射数据源中的字段
		SimpleAdapter simpleAdapter = new SimpleAdapter(Baoyue1Activity.this, data,
				R.layout.item_musicdownload, new String[] { "music", "name" },
				new int[] { R.id.music_tv, R.id.name_tv });
		// 将适配器中的数据显示到 listview上
		listView.setAdapter(simpleAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {



			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
				// The row position selects the id, so tapping the second row passes "60070400564".
				showParameterDialogs("试听/下载", music_no[arg2], new ParameterCallbacks() {
					
					@Override
					public void callback(final String musicId, int flag) {
						// getRingPrelisten returns its result directly, so it runs on a new thread
						// and passes the result, possibly null, to the handler as msg.obj.
						if(flag==0){
							new Thread(new Runnable() {
								@Override
								public void run() {
									DownloadResult result = VibrateRingManagerInterface.getRingPrelisten(getApplicationContext() , musicId);
									handler.obtainMessage(MSG_RING_PRELISTEN_RESULT, result).sendToTarget();
								}
							}).start();
						}else if(flag==1){
							// The result arrives in the callback; only code "000000" leads to the
							// download dialog, and any other code shows the failure toast.
							CPManagerInterface.queryCPVibrateRingTimeDownloadUrl(Baoyue1Activity.this, musicId, new CMMusicCallback<OrderResult>() {
								
								@Override
								public void operationResult(OrderResult downloadResult) {
									if (downloadResult.getResCode().equals("000000")) {
										// The dialog title is the singer from name, and the row
										// index travels along so that the downloaded file can be
										// named after the song.
										showDownloadAlertDialog(downloadResult, name[arg2],arg2);
										Log.i("!@#123", downloadResult.toString());
									}else{
										Toast.makeText(getApplication(), "试听下载失败！", Toast.LENGTH_SHORT).show();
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
			}
		});
		
		bt_back=(Button) findViewById(R.id.back_bt);
		bt_back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Baoyue1Activity.this.finish();
			}
		});
	}
	private void showDownloadAlertDialog(final OrderResult downloadResult, String title,final int arg2) {
		// A null result shows the cancel toast instead of a dialog.
		if (downloadResult != null) {
			new AlertDialog.Builder(Baoyue1Activity.this)
					.setTitle(title)
					.setMessage(downloadResult.toString())
					.setPositiveButton("确认", null)
					.setNeutralButton("下载",
							new DialogInterface.OnClickListener() {// 对话框中间的按钮
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// With a null or empty URL the download button just
											// closes the dialog.
											if (downloadResult.getDownUrl() != null
													&& downloadResult.getDownUrl().length() > 0) {
												// Posts START, blocks in Download.download, then
												// posts SUCCESS or FAILED; row 0 saves as
												// "最后的演出.mp3".
												new Thread() {
													@Override
													public void run() {
														Message msg = Message.obtain();
														msg.what = MSG_DOWNLOAD_START;
														handler.sendMessage(msg);
														boolean b = Download.download(
																downloadResult.getDownUrl(),music[arg2]+".mp3");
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
												}.start();
											}
										}
									}).show();
		} else {
			Toast.makeText(Baoyue1Activity.this, "取消下载", Toast.LENGTH_SHORT)
					.show();
		}
	}
	// 支付，下载，试听通用的 flag=0,为试听，flag=1，为下载
		void showParameterDialogs(String title,final String music_no, final ParameterCallbacks callback) {
			// Cancel closes without a callback; 试听 calls back with flag 0 and 确认 with flag 1, both
			// passing the same id, and a null callback makes both buttons only close the dialog.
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

	private void initHandler() {
		// Overrides dispatchMessage, so this code sees every message directly; it is built in
		// onCreate, so it runs on the main thread.
		handler = new Handler() {
			public void dispatchMessage(android.os.Message msg) {
				switch (msg.what) {
				case MSG_DOWNLOAD_START:
					Toast.makeText(getApplicationContext(), "开始下载", Toast.LENGTH_LONG).show();
					break;
				case MSG_DOWNLOAD_SUCCESS:
					Toast.makeText(getApplicationContext(), "下载成功,请在"+Download.downloadPath+"中查看！", Toast.LENGTH_LONG).show();
					break;
				case MSG_DOWNLOAD_FAILED:
					Toast.makeText(getApplicationContext(), "下载失败！", Toast.LENGTH_LONG).show();
					break;
				// Expects a CrbtPrelistenRsp and plays its stream URL; a null obj returns after
				// the toast.
				case MSG_TRIAL_PLAY:
					if(msg.obj ==null){
						Toast.makeText(getApplicationContext(), "试听失败!", Toast.LENGTH_LONG).show();
						return;
					}
					CrbtPrelistenRsp c = (CrbtPrelistenRsp)msg.obj;
					Log.w("debug", msg.obj.toString());
					MediaPlayerUtil.musicPlay(c.getStreamUrl());
					break;
				// The download URL from getRingPrelisten is the one played as the preview.
				case MSG_RING_PRELISTEN_RESULT: {
					if(msg.obj ==null){
						Toast.makeText(getApplicationContext(), "试听失败!", Toast.LENGTH_LONG).show();
						return;
					}
					DownloadResult result = (DownloadResult) msg.obj;
					MediaPlayerUtil.musicPlay(result.getDownUrl());
					break;
				}
				// Expects a DownloadResult in obj and the song name under "musicName" in the
				// message data bundle.
				case MSG_ORDER_DOWNLOAD_RESULT:
					if(msg.obj ==null){
						Toast.makeText(getApplicationContext(), "下载失败！", Toast.LENGTH_LONG).show();
						return;
					}
					DownloadResult result = (DownloadResult) msg.obj;
					// A non-null code other than "000000" gets the not-subscribed toast; a null
					// code passes neither check, so nothing is shown.
					if(result.getResCode() != null && !"000000".equals(result.getResCode())){
						Toast.makeText(getApplicationContext(), "下载失败！您尚未订购该包月产品", Toast.LENGTH_LONG).show();
					}
					if ("000000".equals(result.getResCode())) {
						final String url = result.getDownUrl();
						// 获取到的歌曲名字;
						final String musicName = msg.getData().getString("musicName");
						new Thread(new Runnable() {
							@Override
							public void run() {
								 // START is posted only after the download call returns, just
								 // before the outcome message; the name gets the "(振铃)" suffix.
								 b = Download.download(url,musicName + "(振铃).mp3");
								System.out.println("Baoyue1_url:" );
								handler.sendEmptyMessage(MSG_DOWNLOAD_START);
								if (b) {
									cancel = false;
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
					break;
				}

			};
		};
	};
	/**
	 * Bridges the choice dialog to the caller: flag 0 means preview and flag 1 means download.
	 * Baoyue2Activity uses it as well.
	 */
	interface ParameterCallbacks {
		void callback(String musicId, int flag);
	}
}
