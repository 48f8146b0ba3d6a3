/*
 * Shares a news item to Weibo. checkSinaToken asks Weibo about the stored token; if its reported
 * expire_in is above 10 the status is sent at once, otherwise, or on a Weibo error, sinaLoginSend
 * runs SSO authorization with a SinaAuthDialogListener whose SinaOperate performs the same send.
 * An empty imgurl selects a text-only status, anything else a URL-plus-text upload. Every request
 * callback posts its toast or follow-up to handler, and getShareStr builds the final text with a
 * source tag and a link to the item.
 */
package com.ralrelix.funny.sina;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.android.gf.PDMApplication;
import com.ralrelix.funny.db.Const;
import com.ralrelix.funny.db.DBSqlite;
import com.ralrelix.funny.web.WebService;
import com.ralrelix.funny2.R;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaShare
{
	
	private SsoHandler sinaSsoHandler;
	private PDMApplication<DBSqlite, WebService> application;
	private Context context;
	/**
	 * Appended to the share link as its id query value.
	 */
	private int newsid;

	public SinaShare(Context context ,SsoHandler sinaSsoHandler,PDMApplication<DBSqlite,WebService> application,int newsid)
	{
		this.context = context;
		this.newsid = newsid;
		this.sinaSsoHandler = sinaSsoHandler;
		this.application = application;
	}
	
	/**
	 * Optional picture id set through setSinaPicId; sendToSina adds it only when it is non-null
	 * and non-empty.
	 */
	private String sina_pic_id;

	public void setSinaPicId(String sina_pic_id)
	{
		this.sina_pic_id = sina_pic_id;
	}

	public void sinaLoginSend(final String imgurl, final String shareStr)
	{
		//如果没有登录，请求第三方的登录，为服务器端存储数据结构体
		boolean islogin ;
		// A userid of 0 is treated as no signed-in app user, so the auth listener is told to log
		// in to the server as well.
		if(application.getCurrentUser().getInt("userid") == 0)
		{
			islogin = true;
		}else
		{
			islogin = false;
		}
		
		SinaAuthDialogListener sinaAuthDialogListener = new SinaAuthDialogListener(context, application , islogin, new SinaOperate()
		{
			@Override
			public void operate()
			{
				// imgurl must be non-null; the empty string is the marker for a text-only share.
				if(imgurl.equals(""))
					sendToSinaText(getShareStr(shareStr));
				else
					sendToSina(imgurl,getShareStr(shareStr));
			}
		});
		sinaSsoHandler.authorize(sinaAuthDialogListener, null);
	}
	public void checkSinaToken(final String imgurl,final String shareStr)
	{
		WeiboParameters param = new WeiboParameters();
		// Uses the token previously saved by insertSina; this check decides whether a new
		// authorization is needed.
		param.add("access_token", application.getSqlite().selectSina().getString("token"));
		
		AsyncWeiboRunner.request("https://api.weibo.com/oauth2/get_token_info", param, "POST", new RequestListener()
		{
			
			@Override
			public void onIOException(IOException arg0)
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(context, "微博发表失败！", 2000).show();
					}
				});
			}
			
			// Any Weibo error, such as a token the server rejects, falls back to a fresh
			// authorization instead of failing.
			@Override
			public void onError(WeiboException arg0)
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// sinaLoginSend builds the share text itself
						sinaLoginSend(imgurl,shareStr);
					}
				});
			}
			
			@Override
			public void onComplete4binary(ByteArrayOutputStream arg0)
			{

			}
			
			@Override
			public void onComplete(String response)
			{
				try
				{
					JSONObject js = new JSONObject(response);
					long expire_in = js.getLong("expire_in");
					// A reported expire_in of 10 or less is treated like an expired token and
					// triggers reauthorization.
					if(expire_in > 10)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								if(imgurl.equals(""))
									sendToSinaText(getShareStr(shareStr));
								else
									sendToSina(imgurl,getShareStr(shareStr));
							}
						});
					}else
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								sinaLoginSend(imgurl,shareStr);
							}
						});
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	
	}
	
	/**
	 * Created on the thread that builds this SinaShare, so toasts and sends posted from request
	 * callbacks run there.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Posts a plain status update with the stored token; the text is expected to be already built
	 * by getShareStr.
	 */
	private void sendToSinaText(String shareStr)
	{
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("access_token", application.getSqlite().selectSina().getString("token"));
		bundle.add("status", shareStr);

		AsyncWeiboRunner.request("https://api.weibo.com/2/statuses/update.json", bundle,
				"POST", new RequestListener()
				{
					@Override
					public void onIOException(IOException e)
					{
						Log.e("sendToSinaText IOException:", String.valueOf(e.getMessage()));
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								Toast.makeText(context, "微博发表失败！", 2000).show();
							}
						});
					}

					@Override
					public void onError(final WeiboException e)
					{
						handler.post(new Runnable()
						{
							
							@Override
							public void run()
							{
								Log.e("sendToSinaText Error:", e.getMessage());
								Toast.makeText(context, "微博发表失败！", 2000).show();
							}
						});
					}

					@Override
					public void onComplete4binary(ByteArrayOutputStream e)
					{
					}

					@Override
					public void onComplete(String response)
					{
						Log.e("sendToSinaText Error:", response);
						handler.post(new Runnable()
						{
							
							@Override
							public void run()
							{
								Toast.makeText(context, "成功发送到新浪微博！", 2000).show();
							}
						});
					}
				});

	}
	
	/**
	 * Posts a status with a picture given by URL, plus pic_id when one was set.
	 */
	private void sendToSina(String imgurl, String shareStr)
	{
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("access_token", application.getSqlite().selectSina().getString("token"));
		bundle.add("url", imgurl);
		bundle.add("status", shareStr);
		if(sina_pic_id != null && !sina_pic_id.equals(""))
			bundle.add("pic_id", sina_pic_id);

		Log.e("", "url_sina:" + imgurl);

		AsyncWeiboRunner.request("https://api.weibo.com/2/statuses/upload_url_text.json", bundle,
				"POST", new RequestListener()
				{
					@Override
					public void onIOException(IOException e)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								Toast.makeText(context, "微博发表失败！", 2000).show();
							}
						});
					}

					@Override
					public void onError(final WeiboException e)
					{
						handler.post(new Runnable()
						{
							
							@Override
							public void run()
							{
								Log.e("sendToSina Error:", e.getMessage());
								Toast.makeText(context, "微博发表失败！", 2000).show();
							}
						});
					}

					@Override
					public void onComplete4binary(ByteArrayOutputStream e)
					{
					}

					@Override
					public void onComplete(String response)
					{
						handler.post(new Runnable()
						{
							
							@Override
							public void run()
							{
								Toast.makeText(context, "成功发送到新浪微博！", 2000).show();
							}
						});
					}
				});

	}
	
	private String encode(String str)
	{
		String x = str;
			try
			{
				x = URLEncoder.encode(str,"utf-8");
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		return x;
	}
	/**
	 * Returns the text followed by the source tag and link, cutting the text so the total stays
	 * under the limit. With a limit of 100, a 40-char link and a 10-char tag, a 70-char text gives
	 * 120, which is at least 100, so the text is cut to 50 chars and the result is exactly 100
	 * long.
	 */
	private String getShareStr(String shareStr)
	{
		// A null text is shared as just the tag and link.
		if(shareStr == null)
			shareStr = "";
		// The link is the item page from the string resource with the news id added as the id
		// query value.
		String link = context.getResources().getString(R.string.share_text2)+"?id="+newsid;
		String from = context.getResources().getString(R.string.share_text1_sina) + " ";
		if((shareStr.length() + link.length() + from.length()) >= Const.MAX_SHARE_LEN)
			shareStr = shareStr.substring(0,Const.MAX_SHARE_LEN - link.length() - from.length());
		return shareStr + from + link;
	}
}
