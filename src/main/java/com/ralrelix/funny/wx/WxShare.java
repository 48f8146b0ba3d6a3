/*
 * Shares a news item to WeChat as a webpage link, sent either to a chat or to the timeline. The
 * constructor creates and registers the API client. setShareInfo must then supply a non-null
 * content, which becomes the title. shareWx builds a half-scale thumbnail from a locally cached
 * copy of the image named in imgurl. It falls back to the launcher icon when that file is absent
 * or the thumbnail is too large, then PNG-encodes the thumbnail and sends the request.
 */
package com.ralrelix.funny.wx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.ralrelix.funny2.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

public class WxShare {
	private IWXAPI api;
	private Context context;
	private int newsid;
	private String APP_ID = "YOUR_WX_APP_ID";
	private String imgurl;
	private String content;

	public WxShare(Context context, int newsid) {
		this.context = context;
		this.newsid = newsid;
		api = WXAPIFactory.createWXAPI(context, APP_ID, true);
		api.registerApp(APP_ID);
	}

	public void setShareInfo(String imgurl, String content) {
		this.imgurl = imgurl;
		this.content = content;
	}

	/**
	 * 微信分享
	 * 
	 * @param isWx
	 *            true：发送至微信好友，false：发送至朋友圈
	 */
	@SuppressLint("NewApi")
	public void shareWx(boolean isWx) {
		if (imgurl != null && imgurl.length() != 0) {
			// For imgurl "a/b/c.jpg", index is 3 and filename is "c.jpg"; with no slash, index is
			// -1 and the whole string is used.
			int index = imgurl.lastIndexOf("/");
			String filename = imgurl
					.substring(index + 1, imgurl.length());

			BitmapFactory.Options opt = new BitmapFactory.Options();

			Bitmap bm = BitmapFactory.decodeFile(
					"/sdcard/funny/image/low/" + filename + "1", opt);
			opt.inSampleSize = 10;
			if (bm != null) {
				Matrix matrix = new Matrix();
				matrix.setScale(0.5f, 0.5f);
				
				// Halves both sides, so 200x100 becomes 100x50; at 4 bytes per pixel that is 400
				// row bytes times 50 = 20000 bytes, over the 10240 limit.
				Bitmap bmpt = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
					    matrix, false);
				bm.recycle();
				// 缩略图过大时改用应用图标
				if (bmpt.getRowBytes() * bmpt.getHeight() > 10240) {
					bmpt.recycle();
					System.gc();
					bmpt = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.ic_launcher);
				}
				if (bmpt != null) {
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = context.getResources().getString(
							R.string.share_text2) + "?id=" + newsid;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					// Title is at most the first 140 characters; shorter content is used whole.
					String title = content.substring(0,
							140 > content.length() ? content.length() : 140);
					msg.title = title;
					msg.description = "分享自" + context.getResources().getString(R.string.app_name);
					msg.thumbData = bmpToByteArray(bmpt, true);

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					req.scene = isWx ? SendMessageToWX.Req.WXSceneSession
							: SendMessageToWX.Req.WXSceneTimeline;
					api.sendReq(req);
					return;
				}

			}

		}
		// 图片不可用，分享应用图标

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = context.getResources().getString(R.string.share_text2) + "?id=" + newsid;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		String title = content.substring(0,
				140 > content.length() ? content.length() : 140);
		msg.title = title;
		msg.description = "分享自" + context.getResources().getString(R.string.app_name);
		Bitmap thumb = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_launcher);
		msg.thumbData = bmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = isWx ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);

	}

	/**
	 * PNG is lossless, so the quality value 100 has no effect. When needRecycle is true the bitmap
	 * is recycled, and callers must not use it afterwards.
	 */
	public byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Yields "webpage" followed by the current milliseconds; a null type gives the timestamp
	 * alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}
