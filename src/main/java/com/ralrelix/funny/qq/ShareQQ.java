/*
 * Signs in to Tencent Weibo and posts a news share there. auth tries the installed client and
 * falls back to the in-app Authorize screen. On success it saves the token, then posts at once if
 * a post is wanted and someone is logged in; otherwise it logs in to this app with the Tencent
 * account first. send can also be called directly with a stored token.
 */
package com.ralrelix.funny.qq;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.gf.PDMApplication;
import com.android.gf.net.OnWebCallback;
import com.android.gf.receiver.Broad;
import com.ralrelix.funny.LoginActivity;
import com.ralrelix.funny.LoginReceiver;
import com.ralrelix.funny.db.Const;
import com.ralrelix.funny.db.DBSqlite;
import com.ralrelix.funny.web.WebService;
import com.ralrelix.funny2.R;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareQQ
{
	private Context context;
	private PDMApplication<DBSqlite, WebService> application;
	/**
	 * True when the caller wants to post, false when the auth is only for logging in.
	 */
	private boolean isSend;
	private int newsid;
	/**
	 * Set through setShareInfo and setQQPicId before send; text left null becomes empty in
	 * getShareStr.
	 */
	private String imgurl, shareStr, qq_pic_id;

	public ShareQQ(Context context, PDMApplication<DBSqlite, WebService> application, boolean isSend, int newsid)
	{
		this.context = context;
		this.application = application;
		this.isSend = isSend;
		this.newsid = newsid;
	}

	public void setShareInfo(String imgurl, String shareStr)
	{
		this.imgurl = imgurl;
		this.shareStr = shareStr;
	}

	public void setQQPicId(String qq_pic_id)
	{
		this.qq_pic_id = qq_pic_id;
	}

	public void auth(long appid, String appSecret)
	{
		AuthHelper.register(context, appid, appSecret, new OnAuthListener()
		{
			@Override
			public void onWeiBoNotInstalled()
			{
				// A missing or mismatched client leads to the web authorize screen instead, with
				// isSend passed along.
				authorize();
			}

			@Override
			public void onWeiboVersionMisMatch()
			{
				authorize();
			}

			@Override
			public void onAuthFail(int result, String err)
			{
				Log.e("qqauth", "err" + result + "," + err);
				Toast.makeText(context, "result : " + result, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onAuthPassed(String name, WeiboToken token)
			{
				// Keeps the token fields in the SDK's shared storage, with the refresh token
				// stored empty.
				Util.saveSharePersistent(context, "ACCESS_TOKEN", token.accessToken);
				Util.saveSharePersistent(context, "EXPIRES_IN", String.valueOf(token.expiresIn));
				Util.saveSharePersistent(context, "OPEN_ID", token.openID);
				Util.saveSharePersistent(context, "REFRESH_TOKEN", "");
				Util.saveSharePersistent(context, "CLIENT_ID", Util.getConfig().getProperty("APP_KEY"));
				Util.saveSharePersistent(context, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000l));
				// A userid of 0 means nobody is logged in, so the Tencent account becomes the app
				// login first.
				if (isSend && application.getCurrentUser().getInt("userid") != 0)
				{
					application.getSqlite().insertQQ(token.accessToken, token.expiresIn + "");
					send(token.accessToken);
				} else
					login(name, token);
			}
		});
		AuthHelper.auth(context, "");
	}

	/**
	 * The context must be an Activity, because the intent carries no new-task flag.
	 */
	private void authorize()
	{
		Intent i = new Intent(context, Authorize.class);
		i.putExtra("t", 1);
		i.putExtra("is_send", isSend);
		context.startActivity(i);
	}

	// 用腾讯微博账号登录应用，用户存好后再存token，分享时再发送
	private void login(String name, final WeiboToken token)
	{
		application.getWebService().loginThird(token.openID, "", name, 2, new OnWebCallback()
		{
			@Override
			public void onSuccess(JSONObject obj) throws JSONException
			{
				if (obj.getString("code").equals("CODE_0000"))
				{
					JSONObject js = obj.getJSONObject("data");
					// Stored with login type 2 and an empty username and password, which marks a
					// third-party account.
					application.getSqlite().insertUser(js.getInt("id"), "", "", js.getString("nickname"), js.getString("uuid"), js.getString("headurl"), 2);
					application.getSqlite().insertQQ(token.accessToken, token.expiresIn + "");
					application.refreshUser();
					if (isSend)
						send(token.accessToken);
					else
						new Broad(LoginActivity.class, LoginReceiver.LOGIN).send(context);
				} else
				{
					Toast.makeText(context, obj.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onException()
			{
				Toast.makeText(context, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void send(String token)
	{
		// A non-empty uploaded picture id takes priority over the image URL.
		String picUrl = qq_pic_id != null && !qq_pic_id.equals("") ? qq_pic_id : imgurl;
		new WeiboAPI(token).addWeibo(context, getShareStr(shareStr), picUrl, new HttpCallback()
		{
			@Override
			public void onResult(Object result)
			{
				try
				{
					// Only a ret of 0 counts as posted; any other value, or text that can't be
					// parsed, falls through to the failure toast.
					if (new JSONObject(result.toString()).getInt("ret") == 0)
					{
						Toast.makeText(context, "成功发送到腾讯微博！", Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				Toast.makeText(context, "微博发表失败！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private String getShareStr(String shareStr)
	{
		if (shareStr == null)
			shareStr = "";
		String link = context.getResources().getString(R.string.share_text2) + "?id=" + newsid;
		String from = context.getResources().getString(R.string.share_text1_qq) + " ";
		// When the total reaches the limit, only the news text is cut, to an exact fit: with a
		// limit of 140, a 30-character link and a 10-character prefix, a 120-character text
		// becomes 100 and the result is 140 long. The link and prefix together must be shorter
		// than the limit, or the cut end goes negative and substring throws.
		if ((shareStr.length() + link.length() + from.length()) >= Const.MAX_SHARE_LEN)
			shareStr = shareStr.substring(0, Const.MAX_SHARE_LEN - link.length() - from.length());
		return shareStr + from + link;
	}
}
