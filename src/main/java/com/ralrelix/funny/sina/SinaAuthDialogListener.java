/*
 * Handles the result of a Weibo authorization dialog. On success it reads the token, expiry and
 * uid from the returned bundle, then fetches that user's profile from the Weibo users/show API.
 * When isLogin is set, the profile's screen name and avatar URL are kept in fields, and a message
 * to handler starts a third-party login on the app's web service; only a successful login saves
 * the user and the token and then runs the SinaOperate callback. Otherwise the token is saved at
 * once and the callback is posted to handler. Each failure path shows a toast.
 */
package com.ralrelix.funny.sina;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.android.gf.PDMApplication;
import com.android.gf.net.OnWebCallback;
import com.ralrelix.funny.db.DBSqlite;
import com.ralrelix.funny.web.WebService;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.weibo.sdk.android.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaAuthDialogListener implements WeiboAuthListener
{
	
	private SinaOperate operate;
	private Context context;
	private PDMApplication<DBSqlite, WebService> application;
	/**
	 * True when no app user is signed in, so the Weibo identity must first be registered with the
	 * app's server before the token is saved.
	 */
	private boolean isLogin;
	private String imgurl;
	private String screenName;
	/**
	 * token, expires_in and uid are set in onComplete and read later by handler, so they must be
	 * filled before the profile request is sent.
	 */
	private String token;
	private String expires_in;
	private String uid;
	
	public SinaAuthDialogListener(Context context , PDMApplication<DBSqlite, WebService> application ,boolean isLogin ,SinaOperate operate )
	{
		this.isLogin = isLogin;
		this.context = context;
		this.operate = operate;
		this.application = application;
	}

	@Override
	public void onComplete(Bundle values)
	{
		token = values.getString("access_token");
		expires_in = values.getString("expires_in");
		uid = values.getString("uid");
		
		final WeiboParameters params = new WeiboParameters();
		params.add("access_token", token);
		params.add("uid", uid);
		
		// The request runs asynchronously, so its listener does not return to the caller; UI work
		// from it is routed through handler.
		AsyncWeiboRunner.request("https://api.weibo.com/2/users/show.json", params, "GET", new RequestListener()
		{

			@Override
			public void onIOException(IOException arg0)
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(context, "网络异常，请检查网络", 2000).show();
					}
				});
			}

			@Override
			public void onError(final WeiboException e)
			{
				e.printStackTrace();
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(context, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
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
				// The branch is chosen from the flag given at construction, not from the response.
				if (isLogin)
				{
					JSONObject js;
					try
					{
						js = new JSONObject(response);
						screenName = js.getString("screen_name");
						imgurl = js.getString("profile_image_url");
						// The message's what value is ignored; handleMessage only relies on
						// screenName and imgurl having been set just before.
						handler.sendEmptyMessage(0);
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				} else
				{
					// No server login is needed here, so the token is stored directly and the
					// follow-up action runs on handler's thread.
					application.getSqlite().insertSina(token, expires_in);
					handler.post(new Runnable()
					{
						
						@Override
						public void run()
						{
							operate.operate();
						}
					});
				}
			}
		});

	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this listener, so
	 * everything it posts or handles runs there.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			application.getWebService().loginThird(uid, imgurl, screenName, 1, new OnWebCallback()
			{
				
				@Override
				public void onSuccess(JSONObject obj) throws JSONException
				{
					try
					{
						// Only the code string CODE_0000 counts as success; any other code shows
						// the server's msg text and nothing is stored.
						if (obj.getString("code").equals("CODE_0000"))
						{
							JSONObject js = obj.getJSONObject("data");
							application.getSqlite().insertUser(js.getInt("id"), "", "", js.getString("nickname"), js.getString("uuid"), js.getString("headurl"), 1);
							application.refreshUser();
							// The token is stored only after the user row is inserted and the
							// current user refreshed, so operate sees both.
							application.getSqlite().insertSina(token, expires_in);
							operate.operate();
						}else
						{
							Toast.makeText(context, obj.getString("msg"), 2000).show();
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				
				@Override
				public void onException()
				{
					Toast.makeText(context, "网络异常，请检查网络", 2000).show();
				}
			});
		};
	};

	@Override
	public void onError(WeiboDialogError e)
	{
		// The dialog's own errors and cancel arrive on the caller's thread and only show a toast;
		// operate is not run.
		Toast.makeText(context, "Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onCancel()
	{
		Toast.makeText(context, "Auth cancel", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onWeiboException(WeiboException e)
	{
		Toast.makeText(context, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
	}

}
