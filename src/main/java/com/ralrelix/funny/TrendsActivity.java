/*
 * Shows a screen with three tabs (praises, the user's own comments and messages), each backed by a
 * widget whose view showWidget swaps into one container before execute loads it. A TrendsReceiver
 * registered under this class's name lets other code ask for the delete dialog. showQDialog stores
 * the comment id on that dialog, and confirming sends a delete request to the web service. Its
 * callback reloads the comments tab on success or shows the server's message.
 */
package com.ralrelix.funny;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.gf.ListenBinder;
import com.android.gf.PDMActivity;
import com.android.gf.data.DBClass;
import com.android.gf.listener.TouchShadowListener;
import com.android.gf.net.OnWebCallback;
import com.android.gf.widget.Widget;
import com.ralrelix.funny.db.DBSqlite;
import com.ralrelix.funny.web.WebService;
import com.ralrelix.funny.widget.Messages;
import com.ralrelix.funny.widget.MyComments;
import com.ralrelix.funny.widget.Praises;
import com.ralrelix.funny.widget.QDialog;
import com.ralrelix.funny2.R;

import org.json.JSONException;
import org.json.JSONObject;

public class TrendsActivity extends PDMActivity<DBSqlite, WebService> {

	private Button			bt_comment;
	private Button			bt_praise;
	private Button			bt_msg;
	private ViewGroup		ly_switch;
	private ViewGroup		main;
	private Button			bt_back;
	private MyComments		v_comment;
	private Praises			v_praise;
	private Messages		v_message;
	private ViewGroup		base;
	private QDialog			qdialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_trends );
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The filter action is the full class name, so only broadcasts sent with that action reach
		// the receiver created in onBindData.
		registerReceiver(receiver, new IntentFilter(getClass().getName()));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Widget.destory(v_comment);
		Widget.destory(v_message);
		Widget.destory(v_praise);
	}
	
	@Override
	protected void onBindView() {
		main		= findViewById(R.id.main_layout, ViewGroup.class);
		bt_comment	= findViewById(R.id.comment_bt, Button.class);
		bt_praise	= findViewById(R.id.praise_bt, Button.class);
		bt_msg		= findViewById(R.id.trends_bt, Button.class);
		ly_switch	= findViewById(R.id.switch_layout, ViewGroup.class);
		bt_back		= findViewById(R.id.back_bt, Button.class);
		base		= findViewById(R.id.base_layout, ViewGroup.class);
		qdialog		= (QDialog)new QDialog(this, "是否删除该评论？").addTo(base, 0);
		registerWidget("q", qdialog);
	}
	
	@Override
	protected void onBindData() {
		receiver		= new TrendsReceiver(this);
		v_comment		= new MyComments(this);
		v_praise		= new Praises(this);
		v_message		= new Messages(this);
		// Praises is the default tab, attached and loaded as soon as the widgets exist.
		showWidget(bt_praise, v_praise, R.drawable.dongtai_zan);
		v_praise.execute();
	}
	
	@Override
	protected void onBindListener() {
		ListenBinder.bind(bt_back, new TouchShadowListener(TouchShadowListener.Shadow.FILTER) {
			@Override
			public void onClick() {
				finish();
			}
		});
		
		bt_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the comments tab checks the login flag; without it the login screen opens
				// instead, while praises and messages load regardless.
				if (getCurrentUser().getBoolean("login")) {
					showWidget(bt_comment, v_comment, R.drawable.dongtai_wode);
					v_comment.execute();
				} else {
					startActivity(new Intent(thisContext(), LoginActivity.class));
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_static);		//打开右边退出左边
				}
			}
		});
		
		bt_praise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWidget(bt_praise, v_praise, R.drawable.dongtai_zan);
				v_praise.execute();
			}
		});
		
		bt_msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWidget(bt_msg, v_message, R.drawable.dongtai_xiaoxi);
				v_message.execute();
			}
		});
		
		qdialog.setOnConfirmListener(new QDialog.OnConfirmListener() {
			@Override
			public void onComfirm(DBClass dbc) {
				// Reads back the id showQDialog stored and sends it with the current user's
				// userid.
				int commentid = dbc.getInt("commentid");
				getWebService().delComment(getCurrentUser().getInt("userid"), commentid, delCommentCallback);
			}
		});
		
	}
	
	private OnWebCallback delCommentCallback = new OnWebCallback() {
		@Override
		public void onSuccess(JSONObject json) throws JSONException {
			// CODE_0000 counts as success: the comments tab is reshown and reloaded so the deleted
			// entry goes away; any other code shows the server's msg text.
			if (json.getString("code").equals("CODE_0000")) {
				showWidget(bt_comment, v_comment, R.drawable.dongtai_wode);
				v_comment.execute();
			} else {
				Toast.makeText(thisContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
			}
			// The dialog closes on either result here, and onException closes it too.
			qdialog.hide();
		}
		@Override
		public void onException() {
			qdialog.hide();
		}
	};
	
	/**
	 * All three buttons are reset to 0xFF5D3431 before the chosen one turns white, so only the
	 * active tab is highlighted.
	 */
	private void showWidget(Button btn, Widget widget, int resID) {
		//全部设置为默认颜色
		bt_comment.setTextColor(0xFF5D3431);
		bt_msg.setTextColor(0xFF5D3431);
		bt_praise.setTextColor(0xFF5D3431);
		//选中的按钮设为白色
		btn.setTextColor(Color.WHITE);
		//设置切换背景
		ly_switch.setBackgroundResource(resID);
		// Clearing main first leaves only the selected widget's view and detaches it if it was
		// already there, so addView never gets a view that is still a child of main.
		main.removeAllViews();
		main.addView(widget.getView());
	}
	
	/**
	 * Reached through TrendsReceiver for SHOW_QDIALOG; the id stays on the dialog until the user
	 * confirms.
	 */
	public void showQDialog(int commentid) {
		qdialog.setParam("commentid", commentid);
		qdialog.show();
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_static, R.anim.slide_left_out);
	}
	
}
