/*
 * Sends form-encoded POSTs and multipart image uploads on new background threads. Each reply is
 * parsed into returnValue, and a Handler posts message 0 on success or 1 on any failure to the
 * OnWebCallback. Parameters accumulate through setParameter, and newInstance preloads device
 * fields from PDM. The Handler binds to the Looper of the thread that constructs the instance, so
 * callbacks run on that thread, and construction needs a thread that has a Looper.
 */
package com.android.gf.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.gf.PDM;
import com.weibo.sdk.android.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * android HTTP协议类型通讯类 该类可以操作post请求
 * 
 */
public class WebRequest {

	/**
	 * Shared by post and uploadImage; post clears it after a response, while upload leaves it in
	 * place.
	 */
	protected List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
	/**
	 * Written by the worker thread and read in handleMessage; each request overwrites it.
	 */
	protected JSONObject returnValue;
	protected OnWebCallback callback;

	/**
	 * Only String, Integer and Long values are converted; any other value, including null, is sent
	 * as an empty string, so setParameter("n", 3.5) sends n=. A repeated key is appended rather
	 * than replaced.
	 */
	public void setParameter(String key, Object value) {
		String v = "";
		if (value instanceof String)
			v = (String) value;
		else if (value instanceof Integer)
			v = String.valueOf(value);
		else if (value instanceof Long)
			v = String.valueOf(value);
		nameValuePairs.add(new BasicNameValuePair(key, v));
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Without a callback, results are dropped.
			if (callback == null)
				return;
			switch (msg.what) {
			case 0:
				try {
					callback.onSuccess(returnValue);
				} catch (JSONException e) {
					e.printStackTrace();
					System.out.println("异常了："+e);
				}
				break;
			case 1:
				callback.onException();
				break;
			}

		}
	};

	/**
	 * sleep is a delay in milliseconds before sending; zero or negative skips the delay.
	 */
	public void postObject(final String url, final int sleep) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					if (sleep > 0) {
						Thread.sleep(sleep);
					}
					// EntityUtils decodes a body that declares no charset as ISO-8859-1; turning
					// it back into those bytes and decoding them as UTF-8 recovers UTF-8 text.
					returnValue = new JSONObject(new String(post(url).getBytes(
							"iso-8859-1"), "utf-8"));
					System.out.println("returnValue:" + returnValue);
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}

			}
		}).start();
	}

	/**
	 * Same as postObject, but parses the reply exactly as EntityUtils decoded it.
	 */
	public void postOb(final String url, final int sleep) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					if (sleep > 0) {
						Thread.sleep(sleep);
					}
					returnValue = new JSONObject(post(url));
					System.out.println("returnValue:" + returnValue);
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}

			}
		}).start();
	}

	protected String post(String url) throws Exception {
		// printUrl serves only for logging; the parameters travel unencoded in it but are sent
		// form-encoded in the body.
		String printUrl = url;
		for (NameValuePair attr : nameValuePairs) {
			printUrl += "&" + attr.getName() + "=" + attr.getValue();
		}
		Log.e("", printUrl);
		System.out.println("printUrl:" + printUrl);
		HttpClient httpclient = WebClient.getHttpClient(null, 0);
		HttpParams params = httpclient.getParams();
		// Connection timeout of 10000 ms.
		params.setParameter("http.connection.timeout", 10000);
		HttpPost httppost = new HttpPost(url);
		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
		HttpResponse response = httpclient.execute(httppost);
		String resultStr = EntityUtils.toString(response.getEntity());
		// Reached only after a response arrives, so if execute throws, the parameters stay queued
		// for the next request.
		nameValuePairs.clear();
		return resultStr;
	}

	public static WebRequest newInstance() {
		WebRequest request = new WebRequest();
		request.setParameter("usercode", PDM.MAC_ID);
		request.setParameter("device_id", PDM.DEVICE_ID);
		request.setParameter("mac", PDM.MAC_ID);
		request.setParameter("version", PDM.VERSION);
		request.setParameter("os_type", PDM.OS_TYPE);
		request.setParameter("poi", PDM.POI);
		// Sends width and height joined by "X", for example 720X1280.
		request.setParameter("screen_size", PDM.SCREEN_WIDTH + "X" + PDM.SCREEN_HEIGHT);
		request.setParameter("font_type", PDM.FONT_TYPE);
		request.setParameter("user_agent", PDM.USER_AGENT);
		request.setParameter("channel_id", PDM.CHANNEL);
		request.setParameter("device_model", PDM.DEVICE_MODEL);
		return request;
	}

	/**
	 * Same default parameters as newInstance, plus the callback that the Handler notifies.
	 */
	public static WebRequest newInstance(OnWebCallback callback) {
		WebRequest request = newInstance();
		request.callback = callback;
		return request;
	}

	/**
	 * Unlike the post methods, starts without any delay.
	 */
	public void upload(final Context context, final String url,
			final String path, final String filename) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					returnValue = new JSONObject(uploadImage(context, url,
							path, filename));
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	private String uploadImage(Context context, String url, String path,
			String filename) throws Exception {
		Log.e("", path + "," + filename);
		// The parameters go into the URL, URL-encoded, each prefixed with "&", so url must already
		// contain a "?" query part.
		StringBuffer sb = new StringBuffer(url);
		for (NameValuePair attr : nameValuePairs) {
			sb.append("&").append(attr.getName()).append("=")
					.append(URLEncoder.encode(attr.getValue(), "utf-8"));
		}
		url = sb.toString();
		HttpClient client = WebClient.getHttpClient(context, 1);
		ByteArrayOutputStream bos = new ByteArrayOutputStream(50 * 1024);
		HttpPost post = new HttpPost(url);
		post.setHeader("Content-Type",
				"multipart/form-data; boundary=7cd4a6d158c");
		// path and filename are joined with no separator, so path must end with "/"; decodeFile
		// returns null for an unreadable file.
		Bitmap bm = BitmapFactory.decodeFile(path + filename);
		WebClient.imageContentToUpload(bos, bm, filename);
		// 得到bitmap待写入的字节数组
		byte[] data = bos.toByteArray();
		bos.close();
		ByteArrayEntity formEntity = new ByteArrayEntity(data);
		post.setEntity(formEntity);
		HttpResponse response = client.execute(post);
		return read(response);
	}

	/**
	 * Detects gzip case-insensitively from Content-Encoding, reads in 512-byte chunks, and decodes
	 * with the platform default charset. IllegalStateException and IOException are wrapped in
	 * WeiboException.
	 */
	private static String read(HttpResponse response) throws WeiboException {
		HttpEntity entity = response.getEntity();
		InputStream inputStream;
		try {
			inputStream = entity.getContent();
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			Header header = response.getFirstHeader("Content-Encoding");
			if (header != null
					&& header.getValue().toLowerCase(Locale.US).indexOf("gzip") > -1) {
				inputStream = new GZIPInputStream(inputStream);
			}
			byte[] sBuffer = new byte[512];
			int readBytes = 0;
			while ((readBytes = inputStream.read(sBuffer)) != -1) {
				content.write(sBuffer, 0, readBytes);
			}
			inputStream.close();
			return new String(content.toByteArray());
		} catch (IllegalStateException e) {
			throw new WeiboException(e);
		} catch (IOException e) {
			throw new WeiboException(e);
		}
	}

}
