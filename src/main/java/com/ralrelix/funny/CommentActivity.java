/*
 * Shows a news item's comments and a comment box, with paged loading, popups on items and replies
 * to another user. onBindListener wires the scroll, text, layout and send events. getComments
 * fills wscroll from the web service one page at a time, and comment posts a new entry that
 * createComment inserts under the count header. Reply state lives in touserid, commentid and
 * nonelength: showReply sets it, the text listener pads the input to nonelength characters, and
 * sending passes the target ids. Popup state is showpop, set through a broadcast to
 * CommentReceiver and cleared by hidePopup.
 */
package com.ralrelix.funny;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gf.ListenBinder;
import com.android.gf.PDMRunnable;
import com.android.gf.data.DBClass;
import com.android.gf.listener.OnTextChangedListener;
import com.android.gf.listener.TouchShadowListener;
import com.android.gf.net.OnWebCallback;
import com.android.gf.receiver.Broad;
import com.android.gf.util.DateUtil;
import com.android.gf.widget.AutoVerticalScroll;
import com.android.gf.widget.WRelativeLayout;
import com.android.gf.widget.WScrollView;
import com.android.gf.widget.Widget;
import com.ralrelix.funny.widget.CommentItem;
import com.ralrelix.funny.widget.SmallTitle;
import com.ralrelix.funny2.R;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends WScrollActivity {

	protected EditText et_content;// 内容
	protected TextView xt_static, xt_q, xt_reply;// 输入框的改变文字状态
	protected Button bt_send;// 提交评论按钮
	protected WRelativeLayout base;// 基本布局
	protected boolean showpop; // 是否显示弹出菜单
	protected CommentReceiver receiver;

	/**
	 * touserid and commentid are the reply target sent with the next comment, and both 0 means a
	 * top-level comment. nonelength is how many leading characters the input is padded to while
	 * replying.
	 */
	protected int newsID, touserid, commentid, nonelength;
	/**
	 * current is the 1-based page to request; onLoad increments it before loading and a failed
	 * load rolls it back.
	 */
	protected int current = 1, pagesize = 10;// 加载下页的变量

	/**
	 * Draft text saved when the send row is hidden and put back when it is shown again.
	 */
	private String contentTemp = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_comment);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		wscroll.onDestory();

	}

	protected AutoVerticalScroll wscroll;

	protected ImageView im_state;

	@Override
	protected void onBindView() {
		super.onBindView();

		et_content = findViewById(R.id.content_et, EditText.class);
		xt_static = findViewById(R.id.static_xt, TextView.class);
		xt_q = findViewById(R.id.q_xt, TextView.class);
		xt_reply = findViewById(R.id.reply_xt, TextView.class);
		bt_send = findViewById(R.id.send_bt, Button.class);
		wscroll = findViewById(R.id.wscroll, AutoVerticalScroll.class);
		base = findViewById(R.id.base_layout, WRelativeLayout.class);
		im_state = findViewById(R.id.state_img, ImageView.class);
		v_st = new SmallTitle(this);

	}

	@Override
	protected void onBindData() {
		startThread("setTitle", this, 600, "详细评论");

		// Created here but registered in onBindListener, so this method must run before that one.
		receiver = new CommentReceiver(this);

		newsID = getIntent().getIntExtra("newsid", 0);
		// true clears the list and, on success, adds the count header; the callbacks hide the
		// dialog shown below.
		this.getComments(true);

		dialog.show();

	}

	@Override
	protected void onBindListener() {
		super.onBindListener();
		// 向系统注册广播，只注册一次，销毁时注销
		registerReceiver(
				receiver,
				new IntentFilter(CommentActivity.class.getName()));
		wscroll.setOnScrollingListener(new WScrollView.OnScrollingListener() {
			@Override
			public void onScrolling() {
				// -1 hides the popup of every item whose comment id differs from it.
				hidePopup(-1);

			}
		});

		wscroll.setOnStateChangeListener(new AutoVerticalScroll.OnStateChangeListener() {

			@Override
			public void onRefresh() {
				// Refresh restarts from page 1 and clears the list.
				current = 1;
				getComments(true);
			}

			@Override
			public void onLoad() {
				current++;
				getComments(false);
			}
		});
		
		// 输入框点击事件
		et_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!getCurrentUser().getBoolean("login")) {
					// 未登录前跳转登录界面
					startActivity(new Intent(thisContext(),
							LoginActivity.class));
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_static);
				}
			}
		});
		// 当输入的数据改变时,调用此事件
		et_content.addTextChangedListener(new OnTextChangedListener() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// While replying, the input is kept at least nonelength characters long by
				// prepending a full-width space. setText fires this listener again with start 0
				// and count equal to the new length, so spaces are added one at a time. With
				// nonelength 5 and an empty box, the text grows to five spaces. With nonelength 0
				// nothing is padded.
				if (count + start < nonelength) {
					et_content.setText("　" + s);
					CharSequence text = et_content.getText();
					if (text instanceof Spannable) {
						Spannable spanText = (Spannable) text;
						// Moves the cursor to the end so typing continues after the padding.
						Selection.setSelection(spanText, text.length());
					}

				} else {

					// String.trim does not remove the full-width space U+3000, so a padded reply
					// box counts as non-empty here.
					String str = s.toString().trim();
					if (str.equals("")) {

						xt_q.setVisibility(View.GONE);
						xt_static.setVisibility(View.VISIBLE);

					} else if (!str.equals("")) {

						xt_q.setVisibility(View.VISIBLE);
						xt_static.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				int length = 140
						- s.toString().replaceAll("　", "").length();
				xt_q.setText("还可以输入" + length + "个字");
			}
		});
		// 布局高度改变时,切换发送按钮和回复提示的显示
		base.setOnLayoutChangedListener(new WRelativeLayout.OnLayoutChangedListener() {

			@Override
			public void onLayoutChanged(int change) {

				// 0 hides the send button and the reply label, and 1 shows them; for any other
				// value the runnable is posted without setting it first.
				switch (change) {
				case 0:
					layoutChangedCallback.set("visibility", View.GONE);
					break;
				case 1:
					layoutChangedCallback.set("visibility", View.VISIBLE);
					break;

				}
				handler.post(layoutChangedCallback);
			}
		});
		// 监听提交评论事件
		ListenBinder.bind(bt_send, new TouchShadowListener(TouchShadowListener.Shadow.COLOR) {

			@Override
			public void onClick() {
				// Padding is removed before sending, and an empty result sends nothing.
				String content = et_content.getText()
						.toString().replaceAll("　", "");
				if (!content.equals("")) {
					comment(touserid, commentid, content);
				}
			}
		});

	}

	/**
	 * 获取评论
	 */
	public void getComments(final boolean delete) {

		if (delete) {
			wscroll.clearChilds();
		}
		
		// Every new load drops the reply target, so the next send is a top-level comment.
		touserid = commentid = 0;
		
		final int userid = getCurrentUser().getInt("userid");

		getWebService().getCommentList(userid, newsID, current,
				pagesize, new OnWebCallback() {

					@Override
					public void onSuccess(JSONObject obj)
							throws JSONException {
						if (obj.getString("code").equals("CODE_0000")) {

							if (delete) {
								// columns is the total shown in the header, which is added only on
								// a clearing load so that paging does not repeat it.
								v_st.setText("评论 "
										+ obj.getInt("columns"));
								wscroll.addChild(v_st);
							}
							JSONArray array = obj.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								JSONObject data = array.getJSONObject(i);
								// -1 appends each comment after the existing items.
								createComment(data, -1);
							}

						} else {
							// The state image shows only when a failed load leaves the list empty.
							if (wscroll.getChildLength() == 0)
								im_state.setVisibility(View.VISIBLE);

						}
						dialog.hide();
						wscroll.completeStateChange();
					}

					@Override
					public void onException() {
						// 下页没取到，下次再取这一页
						if (current > 1)
							current--;
						dialog.hide();
						wscroll.completeStateChange();
					}
				});
	}

	/**
	 * Posts content as a comment on newsID, addressed to touid and commentid. On success it
	 * inserts the entry, clears the box, hides the keyboard and shows a toast; otherwise it toasts
	 * the server's msg.
	 */
	public void comment(final int touid, final int commentid,
			String content) {

		int userid = getCurrentUser().getInt("userid");

		getWebService().comment(newsID, userid, touid, commentid, content,
				new OnWebCallback() {

					@Override
					public void onSuccess(JSONObject obj)
							throws JSONException {
						if (obj.getString("code").equals("CODE_0000")) {
							JSONObject data = obj.getJSONObject("data");
							// Index 1 places the new comment directly below the header at index 0.
							createComment(data, 1);
							// Clearing goes through the text listener, which pads the box again if
							// nonelength is still above 0.
							et_content.setText("");

							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									et_content.getWindowToken(), 0);
							Toast.makeText(thisContext(), "评论成功",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(thisContext(),
									obj.getString("msg"),
									Toast.LENGTH_SHORT)
									.show();
							
						}
						// The state image is hidden once the list has any entries.
						im_state = (ImageView) findViewById(R.id.state_img);
						if (wscroll.getChildLength() > 0)
							im_state.setVisibility(View.GONE);
					}

					@Override
					public void onException() {
						im_state.setVisibility(View.GONE);

					}
				});

	}

	/**
	 * 创建评论
	 * 
	 * @param data
	 * @param index
	 * @throws JSONException
	 */
	private void createComment(JSONObject data,int index)
			throws JSONException {

		// Builds a CommentItem from one server record. Index -1 appends it; any other index
		// inserts it there. When the list is empty, the header with count 1 is added first so that
		// index 1 lies below it.
		CommentItem item = new CommentItem(thisContext());
		item.setContent(data.getString("content"));
		item.setNickname(data.getString("nickname"));
		item.setPraise(data.getInt("praise_count"));
		// ispraise 0 means not praised; any other value means praised.
		item.setPraise(data.getInt("ispraise") == 0 ? false : true);
		item.setCommentID(data.getInt("comment_id"));
		item.setNewsID(data.getInt("news_id"));
		item.setUserID(data.getInt("from_user_id"));
		item.setHeadImage(data.getString("headurl"));
		Date last = DateUtil.toDate(data.getString("create_at"),
				"yyyy-MM-dd HH:mm:ss");
		// The time label comes from DateUtil.countTimeByMin applied to now and to create_at parsed
		// as yyyy-MM-dd HH:mm:ss.
		item.setTime(DateUtil.countTimeByMin(new Date(), last));
		item.setOnClickListener(commentClickListener);
		if (index == -1)
			wscroll.addChild(item);
		else{
			if(wscroll.getChildLength()==0){
				v_st.setText("评论 "+1);
				wscroll.addChild(v_st);
			}
			wscroll.addChild(item,index);
		}

	}

	/**
	 * 隐藏除自己外的所有POPUP
	 * 
	 * @param id
	 */
	public void hidePopup(int id) {
		// Does nothing unless a popup is flagged as shown.
		if (showpop) {
			boolean isLong = false;
			for (Widget w : wscroll.getWidgets()) {

				if (w instanceof CommentItem) {
					CommentItem ci = (CommentItem) w;

					// The matching item keeps its popup; its long-click flag is read and then
					// cleared.
					if (ci.getCommentID() == id) {
						isLong = ci.getLongClick();
						ci.setLongClick(false);
					} else
						ci.hidePop();
				}
			}

			// showpop stays true only when the kept item was long-clicked, so a later call still
			// hides popups.
			if (!isLong) {
				this.showpop = false;
			}
		}
	}

	public void setShowPopup(boolean show) {
		showpop = show;
	}

	/**
	 * 显示评论框
	 * 
	 * @param nickname
	 *            回复的用户
	 * @param touserid
	 * @param commentid
	 */
	public void showReply(String nickname, int touserid, int commentid) {

		if (!getCurrentUser().getBoolean("login")) {
			// 未登录前跳转登录界面
			startActivity(new Intent(thisContext(), LoginActivity.class));
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_static);
		} else {
			// With the draft cleared, the layout callback restores an empty box, which the text
			// listener then pads to nonelength.
			contentTemp = "";
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(et_content, 0);

			xt_reply.setText(Html.fromHtml("回复"
					+ "<font color='#0066cc'>@" + nickname + "</font>："));
			// 显示user
			xt_reply.setVisibility(View.VISIBLE);

			// 判断是否有英文
			int enl = enLength(nickname);
			// Each pair of letters counts once. For "Tom小", enl is 3 and length is 4 - 3 + 1 = 2.
			int length = nickname.length() - enl + (enl / 2);
			// 回复提示所占的长度
			nonelength = length + (enl == 0 ? 3 : 4);
			CharSequence text = et_content.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}

			// The send button uses these values until getComments resets them to 0.
			this.touserid = touserid;
			this.commentid = commentid;

		}

	}

	/**
	 * Counts the ASCII letters a–z and A–Z in text; "Tom小" gives 3.
	 */
	private int enLength(String text) {
		// 判断是否有英文
		Pattern p = Pattern.compile("[a-zA-Z]");
		Matcher m = p.matcher(text);
		int length = 0;
		while (m.find()) {
			length++;
		}

		return length;
	}



	/**
	 * A single shared runnable: onLayoutChanged stores the visibility in its data and then posts
	 * it.
	 */
	private PDMRunnable layoutChangedCallback = new PDMRunnable() {

		@Override
		public void execute(DBClass data) throws Exception {

			int visibility = data.getInt("visibility");
			bt_send.setVisibility(visibility);
			if (visibility == View.GONE) {
				xt_reply.setVisibility(View.GONE);
				// nonelength is set to 0 before the clear so the emptied box is not padded again.
				nonelength = 0;
				contentTemp = et_content.getText().toString();
				et_content.setText("");
			} else {
				et_content.setText(contentTemp);
				// 设置光标到最后
				CharSequence text = et_content.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}
		}
	};



	/**
	 * Hides the other popups, shows this item's, then broadcasts SHOW_POPUP so that
	 * CommentReceiver calls setShowPopup(true).
	 */
	private CommentItem.OnClickListener commentClickListener = new CommentItem.OnClickListener() {

		@Override
		public void onClick(CommentItem item) {

			// 先隐藏之前显示popup的
			hidePopup(item.getCommentID());
			// 再显示
			item.showPopup();

			Broad broad = new Broad(1,
					CommentActivity.class, CommentReceiver.SHOW_POPUP);
			broad.setParam("show", true);
			broad.send(thisContext());
			
		}

	};

	/**
	 * Header showing the comment count; when added, it sits at index 0 of wscroll.
	 */
	private SmallTitle v_st;

}
