/*
 * Sends a product-list query to a billing server and returns the outcome as a Hashtable keyed by
 * "errorCode", plus "appid", "errormessage" and "chargeRecord" when the reply has them. Both
 * methods run the same sequence: gate on authorization, validate appid and url, check the
 * environment, initialize CmccOmpInit, build a 44-character token from the stored seed and
 * counter, then POST an XML request over a raw socket and parse the reply by substring search.
 * They read shared static state from CmccOmpInit and CmccOmpSharedPreferences. The two methods
 * differ only in how the first authorization gate is decided.
 */
package com.cmcc.omp.security;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

public class CmccOmpProductQuery {
	
	/**
	 * 产品查询服务
	 * @param url 产品查询请求地址
	 * @param appid 应用ID
	 * @return 返回执行结果，及状态码
	 */
	protected static Hashtable queryProductListSimple(String url, String appid ){
		// Every value this method returns carries an "errorCode" entry. Each early exit puts a
		// string code and returns before any network traffic happens.
		Log.v("CmccOmpProductQuery", "ProductQuery is Calling");
		Log.i("CmccOmpProductQuery", "input url is ," + url);
		Log.i("CmccOmpProductQuery", "input appid is ," + appid);

		Hashtable<String,Object> ht = new Hashtable<String,Object>();
				
		// The authorization flag is checked before the arguments, so an unauthorized caller gets
		// 5053 even when appid is invalid.
		if (!CmccOmpInit.isAuthorized) {
			ht.put("errorCode", "5053");
			return ht;
		}
		
		//存储产品信息
		ArrayList<ChargeRecord> chargeRecords = new ArrayList<ChargeRecord>();
		try {
			// The result is discarded and the call only validates. A null or non-numeric appid
			// such as "12345678901234567a" throws NumberFormatException, which this block turns
			// into 5100.
			Long.parseLong(appid);
		} catch (Exception e) {
			e.printStackTrace();
			ht.put("errorCode", "5100");  //参数不完整
			CmccOmpInit.log("errorCode:5100", "appid传入不正确："+appid, 2);
			return ht;
		}
		// A numeric appid must also be exactly 18 characters, so a 17-digit value passes the parse
		// above but is rejected here. Only an empty url is caught; other url problems surface
		// later when the URL is built.
		if(appid == null || "".equals(appid) || appid.length() != 18 || "".equals(url)){
			ht.put("errorCode", "5100");  //参数不完整
			Log.i("CmccOmpProductQuery", "errorCode:5100 ; url 不能为null");
			CmccOmpInit.log("errorCode:5100", "appid传入不正确或url："+appid, 2);
			return ht;
		}
		
		//检查sdk是否具备运行条件
		if(CmccOmpInit.checkEnvironment() == -1){
			ht.put("errorCode", "5251");
			return ht;
		}
		
		//sdk初始化
		Log.i("timestamp", " isInitSuccess  is need initialize .... cmcc omp product query ");
		// Initialization runs only after the arguments pass validation, so a bad appid never
		// reaches CmccOmpInit.initialize.
		boolean isInitSuccess =CmccOmpInit.initialize(appid, CmccOmpInit.context);
		Log.i("timestamp", "isInitSuccess = " + isInitSuccess);
		if (!isInitSuccess){
			ht.put("errorCode", "5050");  //初始化失败 
			return ht;
		}

		// 获取接入计费码
		String counter = CmccOmpSharedPreferences.getCounter();

		long time0 = System.currentTimeMillis();
		Log.v("test_time", "CmccOmpProductQuery: start time 0 " + time0);
	
		//获取加密用户IMSI号码
        final String nsEncryptedIMSI = CmccOmpInit.encrypt(CmccOmpInit.getImsi(), CmccOmpInit.getImei(), CmccOmpInit.cryptoKey);					
				
		//从sharedpreferences中取得seed并生成Token
		// 校验计费授权
		final String seed = CmccOmpSharedPreferences.getSeed();
		// The token is derived from the stored seed and counter with cryptoKey. The same counter
		// is sent in the request body next to the token.
		final String Token = CmccOmpInit.getToken(seed, counter, CmccOmpInit.cryptoKey);
		CmccOmpInit.log("getToken(seed, counter) ", "本地生成的Token ："+Token + " , seed = " +seed + " , counter = " +counter, 2);
		Log.i("CmccOmpProductQuery", "getToken(seed," + counter + ")");

		// Anything other than a 44-character token returns 5004 before the network is touched.
		if(Token == null || Token.length() == 0 || Token.length() != 44){
			ht.put("errorCode", "5004");
			CmccOmpInit.log("errorCode:8004", "本地校验授权Token无效："+Token + ", seed = " +seed, 2);					
			return ht;
		}	
            
			
		// 请求包
		final String url_query = "<?xml version='1.0' encoding='UTF-8'?>" +
				                  "<request>"+
								  "<operation>"   + "queryproductlist" + "</operation>"+
								  "<appid>"       + appid + "</appid>" +
								  "<encryptedimsi>"   + nsEncryptedIMSI + "</encryptedimsi>"+
								  "<token>"       + Token  + "</token>"+
								  "<apptype>"       + 1  + "</apptype>"+	
								  "<counter>"     + counter  + "</counter>"+
								  "</request>" ;
		
		// Declared outside the try so the finally block can close it.
		BufferedWriter out = null;
		String global_product_query_url = CmccOmpInit.config.getGlobalProductQueryUrl();
		String statusCode = "";

		// Content-Length is the character count of the XML body built above.
		int myLenQuery = url_query.length();;
		long time1 = System.currentTimeMillis();
		Log.v("test_time", "CmccOmpProductQuery: start time A " + time1 + " , Time-consuming : " + (time1 - time0));
		// With no network the table gets 5150 and no "chargeRecord" key.
		if(!CmccOmpInit.isNetworkAvailable()){
			CmccOmpInit.log("产品查询网络连接失败5150", "5150", 2);
			ht.put("errorCode", "5150");  //网络故障
		} else {
			try{		
				// 从url中解析主机名 
				URL url_host=new URL(url);		
				String hostname = url_host.getHost();
				Log.i("CmccOmpProductQuery", "hostname = "+hostname);

				// 设置端口
				int port = Integer.parseInt(CmccOmpInit.config.getHttpPort());
				// The port comes from config, not from the url, whose host is the only part used.
				// A non-numeric port throws NumberFormatException, which the IOException handler
				// below does not catch, so it reaches the caller.
				Log.i("CmccOmpProductQuery", "port = "+port);

				// 连接服务器 
				Socket socket;
				if(CmccOmpInit.useProxy){
					socket = new Socket(CmccOmpInit.proxyHost, CmccOmpInit.proxyPort);
				}else{
					socket = new Socket(hostname, port);
				}

				//获取输出流BufferedWriter
				out=new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"utf-8"));

				//开始写入接口
				if(CmccOmpInit.useProxy){
					out.write("POST "+"http://" + hostname + ":" + port + global_product_query_url+" HTTP/1.1\r\n");
				}else{
					out.write("POST "+global_product_query_url+" HTTP/1.1\r\n");
				}
				out.write("Content-type: application/x-java-serialized-object\r\n");   
				out.write("Cache-Control: no-cache\r\n");   
				out.write("Pragma: no-cache\r\n");   
				out.write("User-Agent: Java/1.5.0_07\r\n");   
				out.write("Host: "+hostname+":"+port+ "\r\n");   
				out.write("Accept: text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2\r\n");   
				out.write("Connection: keep-alive\r\n"); 
				out.write("Content-Length: "+ myLenQuery + "\r\n");            
				out.write("\r\n");

				//写入数据包
				out.write(url_query);   
				CmccOmpInit.log("产品查询请求", url_query, 1);
				// The BufferedWriter holds the request until flushed, so the flush must come
				// before reading the reply or the server would never receive it.
				out.flush();

				//读到buffer中
                StringBuffer html_query = new StringBuffer();
                // The whole reply stream is read and decoded as UTF-8 before any parsing starts.
                String  statusCodeTemp = new String(CmccOmpInit.readStream(socket.getInputStream()), "UTF-8");

				//接收到数据后 
				long time3 = System.currentTimeMillis();
				Log.v("test_time", "CmccOmpProductQuery: start time D " + time3 + " , Time-consuming : " + (time3 - time1));
				CmccOmpInit.log("产品查询应答", statusCodeTemp, 0);

				statusCodeTemp.replaceAll(" ", "");
				html_query.delete(0, html_query.length());
				html_query.append(statusCodeTemp);

				Log.i("CmccOmpProductQuery", "ProductQuery list from server is : " + html_query);

				int beginindex = 0;
				int endindex = 0;
				int errbegin = 0;
				int errend = 0;

				// 截取服务器返回的statuscode
				if (statusCodeTemp.contains("<statuscode>")){
					beginindex = html_query.indexOf("<statuscode>") + "<statuscode>".length();
					endindex = html_query.indexOf("</statuscode>");
					statusCode = html_query.substring(beginindex, endindex);
				} else {
					statusCode = statusCodeTemp;
				}

				// put the statuscode to hashtable
				ht.put("errorCode", statusCode);

				// 0:成功
				if (statusCode.equals("0")){

					beginindex = html_query.indexOf("<appid>");
					endindex = html_query.indexOf("</appid>");
					// The appid parameter is replaced by the value echoed in the reply, and that
					// echoed value is what gets stored.
					appid = html_query.substring(beginindex + "<appid>".length(), endindex);
					ht.put("appid", appid);

					// 遍历产品列表,存储到ChargeRecord中
					for(int i = 0; i < html_query.length(); i++) {
						beginindex = html_query.indexOf("<apppid>", i);
						if(beginindex < 0) {
							break;
						}
						ChargeRecord chargeRecordTemp = new ChargeRecord();
						Log.i("CmccOmpProductQuery", "----------a new product!");

						int beginIndex = html_query.indexOf("<apppid>", i) + "<apppid>".length();
						endindex = html_query.indexOf("</apppid>", beginindex);
						String apppid = html_query.substring(beginIndex, endindex);
						chargeRecordTemp.setApppid(apppid);
						Log.i("CmccOmpProductQuery", "apppid : " + apppid);

						// The check looks at the whole reply, not just the current product, so one
						// <apppdesc> anywhere sends every product down this branch.
						if (html_query.toString().contains("<apppdesc>")){
							i = html_query.indexOf("<apppdesc>", i);
							beginIndex = i + "<apppdesc>".length();
							endindex = html_query.indexOf("</apppdesc>", i);
							String apppdesc = html_query.substring(beginIndex, endindex);
							chargeRecordTemp.setApppdesc(apppdesc);
							Log.i("CmccOmpProductQuery", "apppdesc : " + apppdesc);
						} else {
							// Setting i to the start of the current <apppid> lets the loop's i++
							// skip past it, so the same tag is not matched again.
							i = beginindex;
						}

						chargeRecords.add(chargeRecordTemp);
					}
				} else if (statusCode.equals("1")){
					CmccOmpInit.log("errorCode:5000", "statusCode = "+statusCode + appid, 2);
					Log.i("CmccOmpProductQuery", "statusCode = "+statusCode);
					ht.put("errorCode", "5000");
				} else {
					CmccOmpInit.log("errorCode:5000", "透传 statusCode = "+statusCode + ",appid = " + appid, 2);
					Log.i("CmccOmpProductQuery", " else statusCode = "+statusCode);

					ht.put("errorCode", statusCode);

				}

				// The error message is extracted whatever the status, so it can accompany a
				// success code.
				if (html_query.toString().contains("<errormessage>")){
					errbegin = html_query.indexOf("<errormessage>") + "<errormessage>".length();
					errend = html_query.indexOf("</errormessage>");
					String errorMsg = html_query.substring(errbegin, errend);
					ht.put("errormessage", errorMsg);
					//put to hashtable
				}

				//把产品列表添加到hashtable中
				ht.put("chargeRecord", chargeRecords);

			}catch(IOException e){
				// This code is stored as an Integer, unlike the String codes on the other paths.
				// The "chargeRecord" key is absent here.
				ht.put("errorCode", 5151);
				e.printStackTrace();
			} finally {
				// Closing the writer also closes the socket's output stream and therefore the
				// socket, which is the only place the connection is released.
				if (out != null){
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// The table holds only what the reached path put into it; "chargeRecord" exists only when
		// the reply was parsed without an exception.
		return ht;
	}
	
	
	/**
	 * 产品查询服务，inAppBilling不为0时需本地已保存tokenID
	 * @param url 产品查询请求地址
	 * @param appid 应用ID
	 * @return 返回执行结果，及状态码
	 */
	protected static Hashtable queryProductList(String url, String appid ){
		// Behaves like queryProductListSimple except for the first gate, which depends on the
		// inAppBilling setting.
		Log.v("CmccOmpProductQuery", "ProductQuery is Calling");
		Log.i("CmccOmpProductQuery", "input url is ," + url);
		Log.i("CmccOmpProductQuery", "input appid is ," + appid);

		Hashtable<String,Object> ht = new Hashtable<String,Object>();
				
		// When inAppBilling is "0", the in-memory authorization flag decides the gate, exactly as
		// in the simple variant.
		if (CmccOmpInit.config.getInAppBilling().equals("0")) {
			if (!CmccOmpInit.isAuthorized) {
				ht.put("errorCode", "5053");
				return ht;
			}
		}else{
			String tokenID = CmccOmpSharedPreferences.getTokenId();
			// Otherwise a stored token ID is required: it must be non-null, not "" or "0", and
			// exactly 32 characters, or the result is 5053.
			if (tokenID == null || tokenID.equals("") || tokenID.equals("0") || tokenID.length() != 32) {
				ht.put("errorCode", "5053");
				return ht;
			}
		}


		//存储产品信息
		ArrayList<ChargeRecord> chargeRecords = new ArrayList<ChargeRecord>();
		try {
			// Null or non-numeric appid raises NumberFormatException here and becomes 5100.
			Long.parseLong(appid);
		} catch (Exception e) {
			e.printStackTrace();
			ht.put("errorCode", "5100");  //参数不完整
			CmccOmpInit.log("errorCode:5100", "appid传入不正确："+appid, 2);
			return ht;
		}
		if(appid == null || "".equals(appid) || appid.length() != 18 || "".equals(url)){
			ht.put("errorCode", "5100");  //参数不完整
			Log.i("CmccOmpProductQuery", "errorCode:5100 ; url 不能为null");
			CmccOmpInit.log("errorCode:5100", "appid传入不正确或url："+appid, 2);
			return ht;
		}
		
		//检查sdk是否具备运行条件
		if(CmccOmpInit.checkEnvironment() == -1){
			ht.put("errorCode", "5251");
			return ht;
		}
		
		//sdk初始化
		Log.i("timestamp", " isInitSuccess  is need initialize .... cmcc omp product query ");
		// From here through the request build, the steps match the simple variant: initialize,
		// derive the token, and require 44 characters.
		boolean isInitSuccess =CmccOmpInit.initialize(appid, CmccOmpInit.context);
		Log.i("timestamp", "isInitSuccess = " + isInitSuccess);
		if (!isInitSuccess){
			ht.put("errorCode", "5050");  //初始化失败 
			return ht;
		}

		// 获取接入计费码
		String counter = CmccOmpSharedPreferences.getCounter();

		long time0 = System.currentTimeMillis();
		Log.v("test_time", "CmccOmpProductQuery: start time 0 " + time0);
	
		//获取加密用户IMSI号码
        final String nsEncryptedIMSI = CmccOmpInit.encrypt(CmccOmpInit.getImsi(), CmccOmpInit.getImei(), CmccOmpInit.cryptoKey);					
				
		//从sharedpreferences中取得seed并生成Token
		// 校验计费授权
		final String seed = CmccOmpSharedPreferences.getSeed();
		final String Token = CmccOmpInit.getToken(seed, counter, CmccOmpInit.cryptoKey);
		CmccOmpInit.log("getToken(seed, counter) ", "本地生成的Token ："+Token + " , seed = " +seed + " , counter = " +counter, 2);
		Log.i("CmccOmpProductQuery", "getToken(seed," + counter + ")");

		// On a bad token, the code stored in the table is 5004.
		if(Token == null || Token.length() == 0 || Token.length() != 44){
			ht.put("errorCode", "5004");
			CmccOmpInit.log("errorCode:8004", "本地校验授权Token无效："+Token + ", seed = " +seed, 2);					
			return ht;
		}	
            
			
		// 请求包
		final String url_query = "<?xml version='1.0' encoding='UTF-8'?>" +
				                  "<request>"+
								  "<operation>"   + "queryproductlist" + "</operation>"+
								  "<appid>"       + appid + "</appid>" +
								  "<encryptedimsi>"   + nsEncryptedIMSI + "</encryptedimsi>"+
								  "<token>"       + Token  + "</token>"+
								  "<apptype>"       + 1  + "</apptype>"+	
								  "<counter>"     + counter  + "</counter>"+
								  "</request>" ;
		
		BufferedWriter out = null;
		String global_product_query_url = CmccOmpInit.config.getGlobalProductQueryUrl();
		String statusCode = "";

		int myLenQuery = url_query.length();;
		long time1 = System.currentTimeMillis();
		Log.v("test_time", "CmccOmpProductQuery: start time A " + time1 + " , Time-consuming : " + (time1 - time0));
		if(!CmccOmpInit.isNetworkAvailable()){
			CmccOmpInit.log("产品查询网络连接失败5150", "5150", 2);
			ht.put("errorCode", "5150");  //网络故障
		} else {
			try{		
				// 从url中解析主机名 
				URL url_host=new URL(url);		
				String hostname = url_host.getHost();
				Log.i("CmccOmpProductQuery", "hostname = "+hostname);

				// 设置端口
				int port = Integer.parseInt(CmccOmpInit.config.getHttpPort());
				Log.i("CmccOmpProductQuery", "port = "+port);

				// 连接服务器 
				Socket socket;
				if(CmccOmpInit.useProxy){
					socket = new Socket(CmccOmpInit.proxyHost, CmccOmpInit.proxyPort);
				}else{
					socket = new Socket(hostname, port);
				}

				//获取输出流BufferedWriter
				out=new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"utf-8"));

				//开始写入接口
				if(CmccOmpInit.useProxy){
					// The absolute URI is used only on the proxy path; the direct path sends just
					// the configured query path.
					out.write("POST "+"http://" + hostname + ":" + port + global_product_query_url+" HTTP/1.1\r\n");
				}else{
					out.write("POST "+global_product_query_url+" HTTP/1.1\r\n");
				}
				out.write("Content-type: application/x-java-serialized-object\r\n");   
				out.write("Cache-Control: no-cache\r\n");   
				out.write("Pragma: no-cache\r\n");   
				out.write("User-Agent: Java/1.5.0_07\r\n");   
				out.write("Host: "+hostname+":"+port+ "\r\n");   
				out.write("Accept: text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2\r\n");   
				out.write("Connection: keep-alive\r\n"); 
				out.write("Content-Length: "+ myLenQuery + "\r\n");            
				out.write("\r\n");

				//写入数据包
				out.write(url_query);   
				CmccOmpInit.log("产品查询请求", url_query, 1);
				// Flushing pushes headers and body onto the socket before the blocking read below.
				out.flush();

				//读到buffer中
                StringBuffer html_query = new StringBuffer();
                // The reply is read to the end and decoded as UTF-8 before the tag searches below.
                String  statusCodeTemp = new String(CmccOmpInit.readStream(socket.getInputStream()), "UTF-8");

				//接收到数据后 
				long time3 = System.currentTimeMillis();
				Log.v("test_time", "CmccOmpProductQuery: start time D " + time3 + " , Time-consuming : " + (time3 - time1));
				CmccOmpInit.log("产品查询应答", statusCodeTemp, 0);

				statusCodeTemp.replaceAll(" ", "");
				html_query.delete(0, html_query.length());
				html_query.append(statusCodeTemp);

				Log.i("CmccOmpProductQuery", "ProductQuery list from server is : " + html_query);

				int beginindex = 0;
				int endindex = 0;
				int errbegin = 0;
				int errend = 0;

				// 截取服务器返回的statuscode
				if (statusCodeTemp.contains("<statuscode>")){
					beginindex = html_query.indexOf("<statuscode>") + "<statuscode>".length();
					endindex = html_query.indexOf("</statuscode>");
					statusCode = html_query.substring(beginindex, endindex);
				} else {
					statusCode = statusCodeTemp;
				}

				// put the statuscode to hashtable
				ht.put("errorCode", statusCode);

				// 0:成功
				if (statusCode.equals("0")){

					beginindex = html_query.indexOf("<appid>");
					endindex = html_query.indexOf("</appid>");
					appid = html_query.substring(beginindex + "<appid>".length(), endindex);
					ht.put("appid", appid);

					// 遍历产品列表,存储到ChargeRecord中
					for(int i = 0; i < html_query.length(); i++) {
						beginindex = html_query.indexOf("<apppid>", i);
						if(beginindex < 0) {
							break;
						}
						ChargeRecord chargeRecordTemp = new ChargeRecord();
						Log.i("CmccOmpProductQuery", "----------a new product!");

						int beginIndex = html_query.indexOf("<apppid>", i) + "<apppid>".length();
						endindex = html_query.indexOf("</apppid>", beginindex);
						String apppid = html_query.substring(beginIndex, endindex);
						chargeRecordTemp.setApppid(apppid);
						Log.i("CmccOmpProductQuery", "apppid : " + apppid);

						if (html_query.toString().contains("<apppdesc>")){
							// Moving i to this <apppdesc> makes the next search start after the
							// current product's description.
							i = html_query.indexOf("<apppdesc>", i);
							beginIndex = i + "<apppdesc>".length();
							endindex = html_query.indexOf("</apppdesc>", i);
							String apppdesc = html_query.substring(beginIndex, endindex);
							chargeRecordTemp.setApppdesc(apppdesc);
							Log.i("CmccOmpProductQuery", "apppdesc : " + apppdesc);
						} else {
							i = beginindex;
						}

						chargeRecords.add(chargeRecordTemp);
					}
				} else if (statusCode.equals("1")){
					CmccOmpInit.log("errorCode:5000", "statusCode = "+statusCode + appid, 2);
					Log.i("CmccOmpProductQuery", "statusCode = "+statusCode);
					ht.put("errorCode", "5000");
				} else {
					CmccOmpInit.log("errorCode:5000", "透传 statusCode = "+statusCode + ",appid = " + appid, 2);
					Log.i("CmccOmpProductQuery", " else statusCode = "+statusCode);

					ht.put("errorCode", statusCode);

				}

				if (html_query.toString().contains("<errormessage>")){
					errbegin = html_query.indexOf("<errormessage>") + "<errormessage>".length();
					errend = html_query.indexOf("</errormessage>");
					String errorMsg = html_query.substring(errbegin, errend);
					ht.put("errormessage", errorMsg);
					//put to hashtable
				}

				//把产品列表添加到hashtable中
				ht.put("chargeRecord", chargeRecords);

			}catch(IOException e){
				// IOException, including one from a malformed url, yields 5151 as an Integer and
				// no product list.
				ht.put("errorCode", 5151);
				e.printStackTrace();
			} finally {
				if (out != null){
					try {
						// Closing here also releases the socket.
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return ht;
	}
}
