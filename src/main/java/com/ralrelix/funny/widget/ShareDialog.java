/*
 * Offers one news item to several share targets and acts on the tapped one, then hides itself.
 * Callers set the news id, image url, share text and picture ids before showing it, since every
 * handler reads those fields. Most buttons send a Broad with these values to MainActivity, each
 * with its own last constructor argument. The sms, email and Qzone buttons build the message here
 * with getShareStr. Save calls the web service while a WaitDialog is shown until saveCallback
 * hides it.
 */
package com.ralrelix.funny.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.gf.ListenBinder;
import com.android.gf.listener.TouchShadowListener;
import com.android.gf.net.OnWebCallback;
import com.android.gf.receiver.Broad;
import com.android.gf.widget.WDialog;
import com.ralrelix.funny.AppConstants;
import com.ralrelix.funny.LoginActivity;
import com.ralrelix.funny.MainActivity;
import com.ralrelix.funny.db.DBSqlite;
import com.ralrelix.funny.web.WebService;
import com.ralrelix.funny2.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDialog extends WDialog<DBSqlite, WebService> {

	private Button bt_sina, bt_qq, bt_wxpy, bt_wx, bt_sms, bt_save, bt_email,bt_qzone,bt_warn;
	/**
	 * WaitDialog attached to this dialog's base layout and shown only while the save request runs.
	 */
	private WDialog dialog;
	private ViewGroup group;
	/**
	 * Created from AppConstants.APP_ID when the views are bound; only doShareToQzone uses it.
	 */
	private Tencent tencent;
	private String sina_pic_id, qq_pic_id, shareStr;
	private int newsid;
	private String imgurl;

	public ShareDialog(Context context) {
		super(context, R.layout.widget_share);
	}

	@Override
	protected void onBindView() {
		bt_sina = findViewById(R.id.sina_bt, Button.class);
		bt_qq = findViewById(R.id.qq_bt, Button.class);
		bt_wxpy = findViewById(R.id.wxpy_bt, Button.class);
		bt_wx = findViewById(R.id.wx_bt, Button.class);
		bt_sms = findViewById(R.id.sms_bt, Button.class);
		bt_save = findViewById(R.id.save_bt, Button.class);
		bt_email = findViewById(R.id.email_bt, Button.class);
		bt_qzone = findViewById(R.id.qzone_img, Button.class);
		bt_warn = findViewById(R.id.warn_bt, Button.class);
		group = findViewById(R.id.base_layout, ViewGroup.class);

		// Built here rather than in the constructor because it is attached to the group bound just
		// above.
		dialog = (WDialog) new WaitDialog(context).addTo(group);
		tencent = Tencent.createInstance(AppConstants.APP_ID, context);
	}

	@Override
	protected void onBindListener() {
		ListenBinder.bind(bt_warn, new TouchShadowListener(TouchShadowListener.Shadow.FILTER){
			@Override
			public void onClick() {
				// Same flow as the bt_jb button in Popup, except that the comment id is fixed at
				// 0: a userid of 0 opens LoginActivity, any other userid sends the Broad.
				if(getCurrentUser().getInt("userid") == 0){
					Intent intent = new Intent(context,LoginActivity.class);
					intent.putExtra("is_warn", true);
					intent.putExtra("newsid", newsid);
					intent.putExtra("commentid", 0);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_static);
				}else{
					Broad broad = new Broad(2, MainActivity.class, 6);
					broad.setParam("newsid", newsid);
					broad.setParam("commentid", 0);
					broad.send(context);
				}
				hide();
			}
		});
		
		ListenBinder.bind(bt_sina, new TouchShadowListener(TouchShadowListener.Shadow.FILTER) {
			@Override
			public void onClick() {
				Broad broad = new Broad(4, MainActivity.class,
						3);
				broad.setParam("imgurl", imgurl);
				broad.setParam("share_str", shareStr);
				broad.setParam("news_id", newsid);
				broad.setParam("sina_pic_id", sina_pic_id);
				broad.send(context);
				hide();
			}
		});

		ListenBinder.bind(bt_qq, new TouchShadowListener(TouchShadowListener.Shadow.FILTER) {
			@Override
			public void onClick() {
				Broad broad = new Broad(4, MainActivity.class,
						4);
				broad.setParam("imgurl", imgurl);
				broad.setParam("share_str", shareStr);
				broad.setParam("news_id", newsid);
				broad.setParam("qq_pic_id", qq_pic_id);
				broad.send(context);
				hide();
			}
		});

		ListenBinder.bind(bt_wxpy, new TouchShadowListener(TouchShadowListener.Shadow.FILTER) {
			@Override
			public void onClick() {
				Broad broad = new Broad(4, MainActivity.class,
						5);
				broad.setParam("imgurl", imgurl);
				broad.setParam("share_str", shareStr);
				// The bt_wxpy and bt_wx buttons send the same Broad and differ only in is_wx,
				// which is false here and true below.
				broad.setParam("is_wx", false);
				broad.setParam("news_id", newsid);
				broad.send(context);
				hide();
			}
		});
		
		ListenBinder.bind(bt_wx, new TouchShadowListener(TouchShadowListener.Shadow.FILTER) {
			@Override
			public void onClick() {
				Broad broad = new Broad(4, MainActivity.class,
						5);
				broad.setParam("imgurl", imgurl);
				broad.setParam("share_str", shareStr);
				broad.setParam("is_wx", true);
				broad.setParam("news_id", newsid);
				broad.send(context);
				hide();
			}
		});
		
		ListenBinder.bind(bt_sms, new TouchShadowListener(TouchShadowListener.Shadow.FILTER) {
			@Override
			public void onClick() {
				// The smsto: URI has no number, so the SMS composer opens with the trimmed text as
				// its body and no recipient.
				Uri uri = Uri.parse("smsto:");
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				String str = getShareStr(shareStr);
				it.putExtra("sms_body", str);
				context.startActivity(it);
				hide();
			}
		});
		
		ListenBinder.bind(bt_save, new TouchShadowListener(TouchShadowListener.Shadow.FILTER) {
			@Override
			public void onClick() {
				// The wait dialog is shown before this dialog hides; saveCallback hides it on
				// success, on failure and on exception.
				dialog.show();
				getWebService().save(newsid, getCurrentUser().getInt("userid"),saveCallback);
				hide();
			}
		});
		
		ListenBinder.bind(bt_email, new TouchShadowListener(TouchShadowListener.Shadow.FILTER) {
			@Override
			public void onClick() {
				Intent it = new Intent(Intent.ACTION_SEND);
				// Gives an empty recipient and the trimmed text as plain text, and lets the user
				// pick an app through a chooser.
				it.putExtra(Intent.EXTRA_EMAIL, "");
				String str = getShareStr(shareStr);
				it.putExtra(Intent.EXTRA_TEXT, str);
				it.setType("text/plain");
				context.startActivity(Intent.createChooser(it, "Choose Email Client"));
				hide();
			}
		});
		
		ListenBinder.bind(bt_qzone, new TouchShadowListener(TouchShadowListener.Shadow.FILTER) {
			@Override
			public void onClick() {
				final Bundle params = new Bundle();
				params.putString("title", context.getResources().getString(R.string.app_name)+"分享");
				String str = getShareStr(shareStr);
				params.putString("summary", str);
				// The link is built the same way as in getShareStr: the share_text2 string with
				// the news id as the id query parameter.
				String linkStr = context.getResources().getString(R.string.share_text2)+"?id="+newsid;
				params.putString("targetUrl", linkStr);
				ArrayList<String> imageUrls = new ArrayList<String>();
				imageUrls.add(imgurl);
				params.putStringArrayList("imageUrl", imageUrls);
				doShareToQzone(params);
				hide();
			}
		});
		
		// Tapping the dialog itself, outside the buttons, closes it.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});

	}

	public void setNewsID(int newsid) {
		this.newsid = newsid;
	}
	
	public void setShareInfo(String imgurl,String shareStr){
		this.imgurl = imgurl;
		this.shareStr = shareStr;
	}

	public void setSharePicId(String sina_pic_id, String qq_pic_id) {
		this.sina_pic_id = sina_pic_id;
		this.qq_pic_id = qq_pic_id;
	}
	
	// Trims the text so that text, source note and link fit into 140 characters
	private String getShareStr(String str){
		// Null share text becomes empty, so the result is then just the note plus the link.
		if(str == null){
			str = "";
		}
		String linkStr = context.getResources().getString(R.string.share_text2)+"?id="+newsid;
		String fromStr = context.getResources().getString(R.string.share_text1);
		// With a 30-character link and a 10-character note, a 120-character text gives 160, which
		// is at least 140, so the text is cut to its first 100 characters and the result is
		// exactly 140 long.
		if(	str.length() + linkStr.length() + fromStr.length() >= 140){
			str = str.substring(0,140 - linkStr.length() - fromStr.length());
		}
		return str+fromStr+linkStr;
	}
	
	private OnWebCallback saveCallback = new OnWebCallback() {
		@Override
		public void onSuccess(JSONObject json) throws JSONException {
			String code = json.getString("code");
			// Success shows a "收藏成功" toast, and any other code shows the server's msg; the wait
			// dialog is hidden in both cases.
			if(code.equals("CODE_0000")){
				Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
			}
			dialog.hide();
		}
		
		@Override
		public void onException() {
			dialog.hide();
		}
	};
	
    private void doShareToQzone(final Bundle params) {
    	// Casts the context, so the Qzone button needs this dialog to be created with an Activity.
    	final Activity activity = (Activity)context;
        // The share call runs on a new thread; its listener only logs cancel, completion and
        // errors.
        new Thread(new Runnable() {

            @Override
            public void run() {
                tencent.shareToQzone(activity, params, new IUiListener() {

                    @Override
                    public void onCancel() {
                    	Log.e("11111111111111111", "onCancel");
                    }

                    @Override
                    public void onComplete(JSONObject response) {
                    	Log.e("111111111111111111111", "onComplete");
                    }

                    @Override
                    public void onError(UiError e) {
                    	Log.e("111111111111111", "onError");
                    }
                });
            }
        }).start(); 
    }
}
