/*
 * Shows a fixed list of seven songs and lets the user either preview a song or fetch a download
 * link for it. Tapping a row opens a two-button dialog. Its callback starts a worker thread that
 * calls the music SDK, and results come back to the UI thread through the handler built in
 * initHandler, keyed by the MSG_ constants. A download-link result opens a second dialog whose
 * download button runs Download.download on another thread and reports start, success or failure
 * as handler messages, which are shown as toasts.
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

public class Baoyue3Activity extends Activity {
	private Button bt_back;
	private TextView tishi_tv, zifeitishi_tv, zifeitishineirong_tv,
			xt_title;
	ImageView goumai_img;
	ListView listView;
	/**
	 * Parallel arrays: index i of music, name and music_no describes the same list row. All three
	 * must keep the same length and order, because the click position indexes them directly.
	 */
	String[] music = { "斩断情丝", "伤过无悔", "相拥时光", "飞翔的梦", "中秋美女逗你玩", "爱的归宿",
			"斩断情丝" };
	String[] name = { "李丁", "李丁", "林昌德", "苏子扬", "The Rock", "林昌德", "李丁" };
	String[] music_no = { "60070400456", "60070400458", "60070400438",
			"60070400470", "60070400128", "60070400455", "60070400456" };

	/**
	 * Created in initHandler with the no-argument constructor while onCreate runs, so it is bound
	 * to the UI thread's looper. Worker threads post here so that toasts and playback run on the
	 * main thread.
	 */
	private Handler handler;
	/**
	 * Message codes for handler. Each case in dispatchMessage casts msg.obj to the type its sender
	 * put there.
	 */
	private static final int MSG_DOWNLOAD_START = 110;
	private static final int MSG_DOWNLOAD_SUCCESS = 111;
	private static final int MSG_DOWNLOAD_FAILED = 112;
	private static final int MSG_TRIAL_PLAY = 113;
	private static final int MSG_RING_PRELISTEN_RESULT = 114;
	private static final int MSG_ORDER_DOWNLOAD_RESULT = 115;
	private boolean init;
	private static final String LEASE_PAYCODE = "600906020000005050";

	/**
	 * initialzation the activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baoyue3);
		// getExtras() is read without a null check, so the starting intent must carry extras. A
		// missing "init" key yields false.
		init = getIntent().getExtras().getBoolean("init");

		setTitle("");
		initHandler();

		tishi_tv = (TextView) findViewById(R.id.tishi);
		zifeitishi_tv = (TextView) findViewById(R.id.zifeitishi);
		zifeitishineirong_tv = (TextView) findViewById(R.id.zifeitishineirong);
		goumai_img = (ImageView) findViewById(R.id.goumai);
		listView = (ListView) findViewById(R.id.list);

		tishi_tv.setText("【包月介绍】玩转华语潮流，共享音乐盛宴。或经典或潮流，或抒情或雷人，音乐总会给你惊喜。国粹8元包，不定期更新好玩的华语歌曲，让你的音乐与众不同。专属包8元/月，订购后可免费下载包内任意歌曲。");
		zifeitishi_tv.setText("【资费介绍】业务资费优惠：");
		zifeitishineirong_tv.setText("1、普通会员订购专属包月包享受9折优惠\n2、高级会员订购专属包月包享受7折优惠\n3、包月用户免费下载包月所有歌曲");
		List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		// Builds one map per row, keyed by "music" and "name". The SimpleAdapter maps those keys
		// to music_tv and name_tv in item_musicdownload.
		for (int i = 0; i < music.length; i++) {
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("music", music[i]);
			hm.put("name", name[i]);
			data.add(hm);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, data,
				R.layout.item_musicdownload, new String[] { "music", "name" },
				new int[] { R.id.music_tv, R.id.name_tv });
		listView.setAdapter(simpleAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, View view,
					final int position, long id) {
				
				// The tapped row's id goes into the dialog. The callback gets it back as musicId,
				// with flag 0 from the preview button or 1 from the confirm button.
				showParameterDialogs("试听/下载", music_no[position], new ParameterCallbacks() {
					@Override
					public void callback(final String musicId, int flag) {
						if (flag == 0) {
							// 获取铃声试听
							new Thread(new Runnable() {
								@Override
								public void run() {
									 
									// This network call runs off the UI thread. Its result, which
									// may be null, goes to the handler, which either plays its
									// download URL or shows a failure toast.
									DownloadResult resultres = VibrateRingManagerInterface
											.getRingPrelisten(
													getApplicationContext(),
													musicId);
									handler.obtainMessage(MSG_RING_PRELISTEN_RESULT, resultres).sendToTarget();
								}
							}).start();
						} else if (flag == 1) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									// The SDK hands the OrderResult to this callback. A result
									// code of 000000 counts as success and opens the download
									// dialog, titled with the singer name for the tapped row.
									CPManagerInterface.queryCPVibrateRingTimeDownloadUrl(Baoyue3Activity.this, musicId, new CMMusicCallback<OrderResult>() {
										@Override
										public void operationResult(OrderResult downloadResult) {
											if (downloadResult.getResCode().equals("000000")) {
												showDownloadAlertDialog(downloadResult, name[position], position);
												Log.i("!@#123", downloadResult.toString()); 
											}else{
												Toast.makeText(getApplication(), "试听下载失败！",  Toast.LENGTH_SHORT).show();
											}
										}
									});
								}
							}).start();
						}
					}
				});
			}
		});

		goumai_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		
		bt_back=(Button) findViewById(R.id.back_bt);
		bt_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 下载铃声对话框
	 * 
	 * @param downloadResult
	 * @param title
	 */
	private void showDownloadAlertDialog(final OrderResult downloadResult,
			String title, final int position) {
		// A null result gets only a cancel toast. Otherwise the dialog shows the result's toString
		// text along with a download button.
		if (downloadResult != null) {
			new AlertDialog.Builder(this).setTitle(title).setMessage(downloadResult.toString())
					.setPositiveButton("确认",null)
					.setNeutralButton("下载", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Only a non-empty download URL starts a download. Otherwise
									// tapping the download button just closes the dialog.
									if (null != downloadResult.getDownUrl()
											&& downloadResult.getDownUrl()
													.length() > 0) {
										new Thread() {
											public void run() {
												Message msg = Message.obtain();
												msg.what = MSG_DOWNLOAD_START;
												handler.sendMessage(msg);
												// The file is saved under this row's song title plus
												// .mp3; for example, row 0 becomes 斩断情丝.mp3. The
												// returned boolean decides whether the success or
												// the failure message is posted.
												boolean b = Download
														.download(
																downloadResult
																		.getDownUrl(),
																music[position]
																		+ ".mp3");
												if (b) {
													Message msg1 = Message
															.obtain();
													msg1.what = MSG_DOWNLOAD_SUCCESS;
													handler.sendMessage(msg1);
												} else {
													Message msg2 = Message
															.obtain();
													msg2.what = MSG_DOWNLOAD_FAILED;
													handler.sendMessage(msg2);
												}
											}
										}.start();
									} 
								}
						}).show();
		} else {
			Toast.makeText(this, "取消下载", Toast.LENGTH_SHORT).show();
		}

	}
	 /**
	  * Offers three buttons: cancel, preview (flag 0) and confirm (flag 1). Preview and confirm
	  * pass music_no back through the callback. With a null callback, every button just closes the
	  * dialog.
	  */
	 void showParameterDialogs(String title,final String music_no,final ParameterCallbacks callback) {
			new AlertDialog.Builder(this).setTitle(title).setMessage("是否要"+title+"？点击确定查看详细信息")
					.setNegativeButton("取消",null)
			.setNeutralButton("试听", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (null != callback)
						callback.callback(music_no, 0);
				}
			}).setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (null != callback)
						callback.callback(music_no, 1);
				}
			}).show();
		}

	private void initHandler() {
		// Overrides dispatchMessage, so every message sent to this handler is routed through the
		// switch below.
		handler = new Handler() {

			@Override
			public void dispatchMessage(Message msg) {

				switch (msg.what) {

				case MSG_DOWNLOAD_START:
					Toast.makeText(getApplicationContext(), "开始下载", Toast.LENGTH_LONG)
							.show();
					break;

				case MSG_DOWNLOAD_FAILED:
					Toast.makeText(getApplicationContext(), "下载失败！",
							Toast.LENGTH_LONG).show();
					break;
				case MSG_DOWNLOAD_SUCCESS:
					Toast.makeText(getApplicationContext(),
							"下载成功,请在" + Download.downloadPath + "中查看！",
							Toast.LENGTH_LONG).show();
					break;
				case MSG_TRIAL_PLAY:
					// A null obj means the SDK returned nothing. The early return skips the cast
					// that follows.
					if (msg.obj == null) {
						Toast.makeText(getApplicationContext(), "试听失败!",
								Toast.LENGTH_LONG).show();
						return;
					}
					CrbtPrelistenRsp c = (CrbtPrelistenRsp) msg.obj;
					Log.w("debug", msg.obj.toString());
					MediaPlayerUtil.musicPlay(c.getStreamUrl());
					break;
				// Plays the preview by passing the result's download URL to MediaPlayerUtil.
				case MSG_RING_PRELISTEN_RESULT: {
					if (msg.obj == null) {
						Toast.makeText(getApplicationContext(), "试听失败!",
								Toast.LENGTH_LONG).show();
						return;
					}
					DownloadResult result = (DownloadResult) msg.obj;
					MediaPlayerUtil.musicPlay(result.getDownUrl());
				}
					break;
				case MSG_ORDER_DOWNLOAD_RESULT: {
					if (msg.obj == null) {
						Toast.makeText(getApplicationContext(), "下载失败！",
								Toast.LENGTH_LONG).show();
						return;
					}

					final DownloadResult result = (DownloadResult) msg.obj;

					// A non-null code other than 000000 shows the not-subscribed toast. Only an
					// exact 000000 starts a download, so a null code does neither.
					if (null != result.getResCode()
							&& !"000000".equals(result.getResCode())) {
						Toast.makeText(Baoyue3Activity.this,
								"下载失败！您尚未订购该包月产品",
								Toast.LENGTH_SHORT).show();
					}
					if ("000000".equals(result.getResCode())) {
						final String url = result.getDownUrl();
						// The name is read from the message's Bundle, so a sender of this code
						// must put it under "musicName". If it is absent, Java string
						// concatenation produces a file named null(振铃).mp3.
						final String musicName = msg.getData().getString("musicName");
						new Thread(new Runnable() {
							@Override
							public void run() {
								boolean b = Download.download(url, musicName+ "(振铃).mp3");
								System.out.println("Baoyue3_url:"+url);
								// The start message is posted only after Download.download has
								// returned, immediately before the success or failure message.
								handler.sendEmptyMessage(MSG_DOWNLOAD_START);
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
					break;

				}
			}

		};
	}
	/**
	 * Implemented inline in onCreate. The flag is 0 for preview and 1 for confirm, matching what
	 * showParameterDialogs sends.
	 */
	interface ParameterCallbacks{
		public void callback(String musicId,int flag);
	}
	 
}
