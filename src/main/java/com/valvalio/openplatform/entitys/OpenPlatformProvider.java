/*
 * Binds one endpoint URL, consumer and context to a provider whose mandatory parameters carry the
 * consumer's app id and a timestamp in both constructors, then forwards GET and POST calls to the
 * inherited BaseProvider methods with those values filled in. Each doPost overload turns its
 * response into the body string via getResultStringFromResponse. Each doPostResponse overload
 * returns the raw HttpResponse and picks a body mode: 1 for form parameters, 2 for a string with a
 * content type, 3 for a stream with its length.
 */
package com.valvalio.openplatform.entitys;

import android.content.Context;

import com.valvalio.openplatform.contants.Contants;
import com.valvalio.openplatform.utils.ParamsUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

public class OpenPlatformProvider extends BaseProvider{

	public OpenPlatformProvider(String url,OpenConsumer consumer ,Map<String, String> params, Context context){
		super();
		this._url = url;
		// The caller's map is kept by reference, so the app id and timestamp put below are added
		// to that same map.
		this._mustParams = params;
		this._consumer = consumer;
		this._context = context;
		
		this._mustParams.put(Contants.RequestParamName.APP_KEY, consumer.getAppId());
		// The timestamp is read once here, when the object is built, not per request.
		this._mustParams.put(Contants.RequestParamName.TIME_STAMP, ParamsUtil.getTimeStamp());
	}
	
	public OpenPlatformProvider(String url, OpenConsumer consumer, Context context) {
		this._url = url;
		this._consumer = consumer;
		this._context = context;
		
		// Without caller parameters, a fresh map holds just the app key and timestamp.
		_mustParams = new HashMap<String, String>();
		_mustParams.put(Contants.RequestParamName.APP_KEY, consumer.getAppId());
		_mustParams.put(Contants.RequestParamName.TIME_STAMP, ParamsUtil.getTimeStamp());
	}

	public String doGet(Map<String,String> params, boolean needAccessToken) throws Exception 
	{
		// GET passes no headers; params are the per-call values and _mustParams the fixed ones.
		return doGet(_url, params, _mustParams, null, needAccessToken);
	}
	
	public String doGet(Map<String, String> params,Map<String,String> headers,boolean needAccessToken) throws Exception
	{
		return doGet(_url, params, _mustParams,headers, needAccessToken);
	}
	
	public String doPost(Map<String, String> params,boolean needAccessToken) throws Exception
	{
		return getResultStringFromResponse(doPostResponse(params, needAccessToken));
	}

	public String doPost(Map<String,String> headers, Map<String, String> params,boolean needAccessToken) throws Exception
	{
		return getResultStringFromResponse(doPostResponse(headers, params, needAccessToken));
	}
	
	public String doPost(Map<String, String> headers, String content,
			String contentType, boolean needAccessToken) throws Exception {
		return getResultStringFromResponse(doPostResponse(headers, content, contentType, needAccessToken));
	}

	public String doPost(String content,
			String contentType, boolean needAccessToken) throws Exception {
		return getResultStringFromResponse(doPostResponse(content, contentType, needAccessToken));
	}

	public String doPost(InputStream inputStream, long lenght, boolean needAccessToken) throws Exception {
		return getResultStringFromResponse(doPostResponse(inputStream, lenght, needAccessToken));
	}
	
	public HttpResponse doPostResponse(Map<String, String> params,boolean needAccessToken) throws Exception
	{
		// Mode 1 fills only params and optional headers; content, content type, stream and length
		// stay null.
		return doPostReturnResponse(_url, params, _mustParams, null, null, null,null,null, needAccessToken, 1);
	}

	public HttpResponse doPostResponse(Map<String,String> headers, Map<String, String> params,boolean needAccessToken) throws Exception
	{
		return doPostReturnResponse(_url, params, _mustParams,headers, null, null,null,null, needAccessToken, 1);
	}
	
	public HttpResponse doPostResponse(Map<String, String> headers,
			String content, String contentType, boolean needAccessToken) throws Exception {
		// Mode 2 sends the raw string and its content type in place of params, which is null.
		return doPostReturnResponse(_url, null, _mustParams,headers, content, contentType, null,null,needAccessToken, 2);
	}

	public HttpResponse doPostResponse(String content,
			String contentType, boolean needAccessToken) throws Exception {
		return doPostReturnResponse(_url, null, _mustParams,null, content, contentType, null,null, needAccessToken, 2);
	}

	public HttpResponse doPostResponse(InputStream inputStream, long lenght, boolean needAccessToken) throws Exception {
		// Mode 3 passes the stream and its length, replacing both params and string content.
		return doPostReturnResponse(_url, null, _mustParams,null, null, null, inputStream,lenght, needAccessToken, 3);
	}

}
