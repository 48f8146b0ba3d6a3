/*
 * Builds Apache HTTP clients with timeouts, and appends a multipart/form-data image part to a byte
 * buffer. That part is written as header text, then the compressed bitmap, then the closing
 * boundary line, in that order.
 */
package com.android.gf.net;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HTTP客户端和图片上传的multipart内容
 * 
 */
public class WebClient {

	private static final String BOUNDARY = "7cd4a6d158c";

	/**
	 * @param type
	 *            0 普通请求, 1 上传
	 */
	public static HttpClient getHttpClient(Context context, int type) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		// Type 1 gets a 60 s read timeout and any other value gets 20 s. The connect timeout is 10
		// s either way.
		HttpConnectionParams.setSoTimeout(params, type == 1 ? 60000 : 20000);
		return new DefaultHttpClient(params);
	}

	public static void imageContentToUpload(ByteArrayOutputStream out,
			Bitmap bm, String filename) throws IOException {
		// A name ending in .png in any case, such as A.PNG, gives PNG. All other names are
		// compressed and labelled as JPEG.
		boolean png = filename.toLowerCase().endsWith(".png");
		StringBuilder sb = new StringBuilder();
		sb.append("--").append(BOUNDARY).append("\r\n");
		sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"")
				.append(filename).append("\"\r\n");
		sb.append("Content-Type: ").append(png ? "image/png" : "image/jpeg")
				.append("\r\n\r\n");
		out.write(sb.toString().getBytes("UTF-8"));
		// The quality of 100 is ignored for PNG, which Android always writes lossless.
		bm.compress(png ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG, 100, out);
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
	}
}
