/*
 * Shows a fixed list of songs with their singers, offers a confirmation dialog from an icon inside
 * a tapped row, and opens five other screens from image buttons. onBindView builds the list from
 * three parallel arrays and attaches the row listeners. onBindListener wires the back button and
 * the image buttons, and onBindData schedules the title text. Tapping a row attaches click
 * handlers to that row's three icons. The whole-song icon passes the song's number to
 * showParameterDialog, which hands it to a ParameterCallback only when the user confirms. A
 * Handler turns three message codes into toasts.
 */
package com.ralrelix.funny;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

@SuppressLint("NewApi") 
public class MusicActivity extends PDMActivity<DBSqlite, WebService> {
	private Button bt_back;
	private ImageView bao1_img, bao2_img, bao3_img,bao4_img,bao5_img,bao6_img;
	private TextView xt_title;
	private ListView listView;
	private Handler handler;
	/**
	 * These three codes are the only values of msg.what that the handler in initHandler reacts to;
	 * any other code produces no toast.
	 */
	private static final int DOWNLOAD_START=110;
	private static final int DOWNLOAD_DONE=111;
	private static final int DOWNLOAD_FAILED=112;
	/**
	 * music, name and music_no are parallel arrays of 17 entries each, and one index describes one
	 * song. The list is sized by music.length and indexes the other two with the same i or row
	 * position, so an entry added to one array must be added to all three at the same index.
	 */
	String[] music = {"等不来的你","我一直在","95之尊",
			          "即将破晓","我是吃货不是胖纸","谁在意呢","99号弄堂"
			        ,"微微心动","可惜你看不见","母乳爱","别让我喝太多酒"
			        ,"我是你的收音机","雨滴玫瑰","扫灭蛮夷定河山（豫剧）","劝我在家少在外（晋剧）","但愿我主把兵排（豫剧）","日头落西山（晋剧）"};
	String[] name = {"夏后","夏后","夏后","夏后","陈绍康","夏后+W","夏后","夏后+JKai",
			         "邓育彬","徐靓","依兴弛","依兴弛","苏子扬","侯变芳","姜技云","侯变芳","姜技云"};
	String[] music_no = {"60081602656","60081602655","60081602654","60081602653","60081602652","60081602667",
			         "60081602645","60081602644","60081602643","60081602642","60070400494","60070400487",
			         "60070400461","60069801566","60069801530","60069801584","60069801592"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_music);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onBindView() {
		// The handler is created first, before any view lookup or listener setup.
		initHandler();
		bt_back = findViewById(R.id.back_bt, Button.class);
		xt_title = findViewById(R.id.title_xt, TextView.class);
		listView=findViewById(R.id.list, ListView.class);
		bao1_img=(ImageView) findViewById(R.id.bao1_img);
		bao2_img=(ImageView) findViewById(R.id.bao2_img);
		bao3_img=(ImageView) findViewById(R.id.bao3_img);
		bao4_img=(ImageView) findViewById(R.id.bao4_img);
		bao5_img=(ImageView) findViewById(R.id.bao5_img);
		bao6_img=(ImageView) findViewById(R.id.bao6_img);
		// Each row becomes a map with the keys "music" and "name". These keys must match the
		// from-array given to the SimpleAdapter below.
		List<HashMap<String,String>> data=new ArrayList<HashMap<String,String>>();
		for (int i = 0; i < music.length; i++) {
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("music", music[i]);
			hm.put("name", name[i]);
			data.add(hm);
		}
		// SimpleAdapter pairs the two key names with the two view ids by position, so "music"
		// fills music_tv and "name" fills name_tv in each item_music row.
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, data, R.layout.item_music, 
				new String[] { "music", "name" }, new int[] { R.id.music_tv,R.id.name_tv });
		listView.setAdapter(simpleAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int position,
					long id) {
				// The icons are looked up inside the tapped row's own view. Their click handlers
				// exist only after the row has been tapped at least once, and each later tap
				// replaces them.
				ImageView cailing_img=(ImageView) view.findViewById(R.id.cailing_img);
				ImageView quanqu_img=(ImageView) view.findViewById(R.id.quanqu_img);
				ImageView lingsheng_img=(ImageView) view.findViewById(R.id.lingsheng_img);
				cailing_img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				quanqu_img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// position is final so the inner listener can read it. For the first row,
						// position 0 passes the first entry of music_no to the dialog.
						showParameterDialog("下载全曲",music_no[position],new ParameterCallback() { 
							
							@Override
							public void callback(final String musicId) { 
							} 
						});
					}
				});
				lingsheng_img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
		});
		
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Flips the list's descendant focus mode on each selection. When the current value
				// is 0 it switches to after-descendants. Otherwise it sets block and then
				// immediately before-descendants, so before-descendants is what stays in effect.
				if (parent.getDescendantFocusability() == 0)
		        {
		            parent.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		        }
		        else
		        {
		            parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		            parent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		        }
				
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
				
			}
		}) ;
		
	}

	@Override
	protected void onBindData() {
		// The string must match the name of the public timeCallback method below, so renaming one
		// means renaming the other.
		startThread("timeCallback", this, 600);
	}

	@Override
	protected void onBindListener() {
		// finish is overridden below, so leaving by this button also plays the slide-out
		// animation.
		ListenBinder.bind(bt_back, new TouchShadowListener(TouchShadowListener.Shadow.FILTER) {
			@Override
			public void onClick() {
				finish();
			}
		});
		// Each image button starts its own Baoyue screen and slides it in from the left while this
		// screen stays still. The first five image buttons get a listener here.
		ListenBinder.bind(bao1_img, new TouchShadowListener(TouchShadowListener.Shadow.COLOR) {
			@Override
			public void onClick() {
				startActivity(new Intent(thisContext(),
						Baoyue1Activity.class));
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_static);
			}
		});
		ListenBinder.bind(bao2_img, new TouchShadowListener(TouchShadowListener.Shadow.COLOR) {
			@Override
			public void onClick() {
				startActivity(new Intent(thisContext(),
						Baoyue2Activity.class));
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_static);
			}
		});
		ListenBinder.bind(bao3_img, new TouchShadowListener(TouchShadowListener.Shadow.COLOR) {
			@Override
			public void onClick() {
				startActivity(new Intent(thisContext(),
						Baoyue3Activity.class));
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_static);
			}
		});
		ListenBinder.bind(bao4_img, new TouchShadowListener(TouchShadowListener.Shadow.COLOR) {
			@Override
			public void onClick() {
				startActivity(new Intent(thisContext(),
						Baoyue4Activity.class));
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_static);
			}
		});
		ListenBinder.bind(bao5_img, new TouchShadowListener(TouchShadowListener.Shadow.COLOR) {
			@Override
			public void onClick() {
				startActivity(new Intent(thisContext(),
						Baoyue5Activity.class));
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_static);
			}
		});
	}

	public void timeCallback() {
		xt_title.setText(R.string.commandMusic);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_static, R.anim.slide_left_out);
	}
	
	/**
	 * Builds the message from title. The cancel button has a null listener, so it only closes the
	 * dialog. The confirm button passes music_no to callback, and skips the call when callback is
	 * null.
	 */
	void showParameterDialog(String title, final String music_no, final ParameterCallback callback){ 
		new AlertDialog.Builder(this).setTitle(title) 
		.setMessage("是否要"+title+"？点击确定查看详细信息").setNegativeButton("取消", null) 
		.setPositiveButton("确认", new DialogInterface.OnClickListener() { 
			@Override 
			public void onClick(DialogInterface arg0, int arg1) { 
				if(callback!=null){ 
					callback.callback(music_no); 
				} 
			} 
		}).show(); 
	} 
	/**
	 * Receives the song number from showParameterDialog after the user confirms.
	 */
	interface ParameterCallback { 
		void callback(String musicId); 
	} 
		// handler接收消息
		private void initHandler(){
			// Because dispatchMessage itself is overridden, each message is matched on its what
			// code here.
			handler = new Handler(){
				@Override
				public void dispatchMessage(Message msg) {
					switch (msg.what) {
					case DOWNLOAD_START:
						Toast.makeText(getApplicationContext(), "开始下载", Toast.LENGTH_LONG).show();
						break;
					case DOWNLOAD_DONE:
						Toast.makeText(getApplicationContext(), "下载成功！"+"/sdcard/funny/music", Toast.LENGTH_LONG).show();
						break;
					case DOWNLOAD_FAILED:
						Toast.makeText(getApplicationContext(), "下载失败！", Toast.LENGTH_LONG).show();
						break;
					}
				}
			};
		}
}
