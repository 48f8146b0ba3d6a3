/*
 * Base class for API clients that send GET and POST requests with Apache HttpClient. Each request
 * merges the caller's params, the required mustParams and, when asked, the stored access token
 * into one map. GET and non-form POSTs put that map in the query string through URLUtil, while
 * form POSTs put it in the body. _context must be set before a token is needed.
 */
package com.valvalio.openplatform.entitys;

import android.content.Context;
import android.preference.PreferenceManager;

import com.valvalio.openplatform.contants.Contants;
import com.valvalio.openplatform.utils.OauthUtil;
import com.valvalio.openplatform.utils.URLUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public abstract class BaseProvider {

	protected String _url;
	protected Map<String, String> _mustParams;
	protected OpenConsumer _consumer;
	protected Context _context;

	protected String doGet(String url, Map<String, String> params, Map<String, String> mustParams,
			Map<String, String> headers, boolean needAccessToken) throws Exception {
		HttpGet get = new HttpGet(URLUtil.createUrl(url, allParams(params, mustParams, needAccessToken)));
		// Returns the body as UTF-8 text. Status codes are not checked, so an error body comes
		// back like any other string.
		return getResultStringFromResponse(execute(get, headers));
	}

	/**
	 * @param type 1:表单参数 2:content字符串 3:输入流
	 */
	protected HttpResponse doPostReturnResponse(String url, Map<String, String> params,
			Map<String, String> mustParams, Map<String, String> headers, String content, String contentType,
			InputStream in, Long length, boolean needAccessToken, int type) throws Exception {
		HttpPost post;
		if (type == 1) {
			post = new HttpPost(url);
			List<NameValuePair> pairs = new LinkedList<NameValuePair>();
			for (Map.Entry<String, String> e : allParams(params, mustParams, needAccessToken).entrySet())
				pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
			post.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));
		} else {
			// For string and stream bodies the caller's params are dropped, and only mustParams
			// and the token go into the URL.
			post = new HttpPost(URLUtil.createUrl(url, allParams(null, mustParams, needAccessToken)));
			if (type == 2) {
				StringEntity entity = new StringEntity(content, "utf-8");
				entity.setContentType(contentType);
				post.setEntity(entity);
			} else {
				// Any type other than 1 or 2 is sent as a stream. length must not be null, since
				// it is unboxed to long.
				post.setEntity(new InputStreamEntity(in, length));
			}
		}
		return execute(post, headers);
	}

	protected String getResultStringFromResponse(HttpResponse response) throws Exception {
		if (response == null || response.getEntity() == null)
			return null;
		return EntityUtils.toString(response.getEntity(), "utf-8");
	}

	private Map<String, String> allParams(Map<String, String> params, Map<String, String> mustParams,
			boolean needAccessToken) {
		Map<String, String> all = new HashMap<String, String>();
		if (params != null)
			all.putAll(params);
		// Added after params, so a mustParams key overrides the same caller key, and the token
		// overrides both. A null mustParams throws NullPointerException.
		all.putAll(mustParams);
		if (needAccessToken)
			all.put(Contants.ResponseParamName.ACCESS_TOKEN,
					OauthUtil.getAccessToken(PreferenceManager.getDefaultSharedPreferences(_context)));
		return all;
	}

	private HttpResponse execute(HttpUriRequest request, Map<String, String> headers) throws Exception {
		if (headers != null)
			for (Map.Entry<String, String> e : headers.entrySet())
				request.addHeader(e.getKey(), e.getValue());
		// A new DefaultHttpClient is made for each call, so no cookies carry over between
		// requests.
		return new DefaultHttpClient().execute(request);
	}
}
