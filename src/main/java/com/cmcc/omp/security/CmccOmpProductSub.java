/*
 * Sends billing requests for an app's charge point to a server and turns the reply into a result
 * code. Each method first gates the call on local state, then validates the app and point ids,
 * checks the app id against the registered one and initialises the device id. It then builds an
 * XML body with the encrypted IMSI, a token made from the stored password and counter, and the
 * point id. The body goes out as a hand-written HTTP POST over a plain socket, either directly or
 * through a proxy, and the reply's statuscode becomes the result; a pid or verification URL in the
 * reply is also picked out. Every method reads static state held by CmccOmpInit (sdkConfig,
 * terminalKeyValid, registeredAppId, useProxy, proxyHost, proxyPort, sdkContext) and values stored
 * through CmccOmpSharedPreferences. sdkConfig is dereferenced with no null check, so CmccOmpInit
 * must be set up before any of these methods is called.
 */
package com.cmcc.omp.security;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Hashtable;

/*
 * 应用订购类 提供SDK应用订购
 */
public class CmccOmpProductSub {

    /**
     * Submits a "terminalsubscription" request and returns an int code. The code is either a local
     * one (5053, 5000, 5050, 5251, 5004, 5150 or 5151) when a check or the connection fails before
     * a reply is parsed, or the server's statuscode read from the reply. The checks run in a fixed
     * order and the first one that fails sets the code, so reordering them changes which code a
     * caller sees for input that fails more than one check.
     */
    protected static int subscribeProduct(String subscriberUrl,
            String appId, String pointId) {
        Log.v("CmccOmpProductSub", "ProductSub is Calling");
        // SDK 接口返回结果
        int tempReturn;

        // When the in-app billing setting is "0", the call is gated only on
        // CmccOmpInit.terminalKeyValid. For any other value it is gated only on a stored session
        // id, and the terminal key is not consulted. Either failure returns 5053.
        if (CmccOmpInit.sdkConfig.getInAppBilling().equals("0")) {
            if (!CmccOmpInit.terminalKeyValid) {
                tempReturn = 5053;
                return tempReturn;
            }
        } else {
            // get sessionId
            String sessionId = CmccOmpSharedPreferences.getSessionId();
            // A usable session id is non-null and exactly 32 characters long. A missing id, "" and
            // "0" all fail and return 5053.
            if (sessionId == null || sessionId.equals("")
                    || sessionId.equals("0") || sessionId.length() != 32) {
                // 1.没有有效的sessionId
                tempReturn = 5053;
                return tempReturn;
            }
        }
		/*
		 * 判断输入是否正确：参数为NULL、长度不正确 错误信息：8005，appid或apppid传入不正确
		 */
        int appIdL = 18;
        // These are the exact lengths required below: 18 characters for appId and 20 for pointId.
        int pointIdL = 20;

        // 1.判断输入是否正确
        try {
            // parseLong runs before the null and length test, so a null, empty or non-numeric id
            // throws NumberFormatException here and ends in 5000 with the 8005 log line. A long
            // holds at most 19 digits, so a 20-character pointId passes only if its value fits in
            // a long, for example when it starts with 0.
            Long.parseLong(appId);
            Long.parseLong(pointId);
        } catch (Exception e) {
            CmccOmpInit
                    .writefile("errorCode:8005",
                            "appid(" + appId + ")或apppid(" + pointId
                                    + ")传入不正确",
                            2);
            return 5000;
        }
        // An id that parsed but has the wrong length is rejected here with the same log line and
        // 5000. For example, a 17-digit appId or a 21-character pointId.
        if (appId == null || pointId == null || appId.length() != appIdL
                || pointId.length() != pointIdL) {
            CmccOmpInit
                    .writefile("errorCode:8005",
                            "appid(" + appId + ")或apppid(" + pointId
                                    + ")传入不正确",
                            2);
            tempReturn = 5000;
            return tempReturn;
        }

        // 2.校验appid
        if (!CmccOmpInit.checkAppId(appId, CmccOmpInit.registeredAppId)) {
            tempReturn = 5050;
            return tempReturn;
        } else {
            // Only a return of -1 from initDeviceId stops the call, with 5251. Any other value
            // lets the request be built.
            int iError = CmccOmpInit.initDeviceId();
            if (iError == -1) {
                // 3.返回-1表示失败
                tempReturn = 5251;
                return tempReturn;
            } else {

                // t1, t2 and t3 only feed the "test_time" log lines. Each line reports the
                // milliseconds spent in one stage: building the body, waiting for the reply, and
                // parsing it.
                long time = System.currentTimeMillis();
                Log.v("test_time",
                        "CmccOmpProductSub: start time D " + time
                                + " , Time-consuming : start " + 0);
                long t1 = time;
                // 4.拼XML
                String xmlCounter = CmccOmpSharedPreferences.getCounter();
                String tempStr = "<?xml version='1.0' encoding='UTF-8'?><request>";
                tempStr += "<operation>terminalsubscription</operation>";
                tempStr += "<appid>" + appId + "</appid>";

                // 4.1.IMSI
                String imsi = CmccOmpInit.getImsi();
                // The IMSI is encrypted with the key from getEncryptKey before it goes into the
                // body. The plain IMSI is not written to the request.
                imsi = CmccOmpInit.encryptImsi(imsi, CmccOmpInit.getEncryptKey(),
                        CmccOmpInit.sdkContext);
                tempStr += "<encryptedimsi>" + imsi + "</encryptedimsi>";

                // 4.2.token
                String password = CmccOmpSharedPreferences.getPassword();
                // The token is derived from the stored password and the counter. Any result other
                // than exactly 44 characters, null included, is logged as 8004 and returns 5004
                // without opening a connection.
                String sigatur = CmccOmpInit.createToken(password,
                        xmlCounter, CmccOmpInit.sdkContext);
                if (sigatur == null || sigatur.length() == 0
                        || sigatur.length() != 44) {
                    CmccOmpInit.writefile("errorCode:8004", "本地校验授权Token无效："
                            + sigatur, 2);
                    tempReturn = 5004;
                    return tempReturn;
                }
                tempStr += "<token>" + sigatur + "</token>";

                // 4.3.appType
                tempStr += "<apptype>1</apptype>";

                // 4.4.counter
                tempStr += "<counter>" + xmlCounter + "</counter>";

                // 4.5.计费码
                tempStr += "<apppid>" + pointId + "</apppid>";

                // The body is built by plain string concatenation in a fixed element order: appid,
                // encryptedimsi, token, apptype (always 1), counter, apppid.
                tempStr += "</request>";

                Log.i("CmccOmpProductSub",
                        "------ProductSubrequest start------\r\n" + tempStr
                                + "\r\n Str.length() = " + tempStr.length());
                Log.i("CmccOmpProductSub", "-----ProductSubrequest end---------");

                // 5.新建HTTP通道
                String pathAdd = CmccOmpInit.sdkConfig.getGlobalProductSubUrl();
                // Content-Length is the body's character count; the writer then encodes the body
                // as UTF-8.
                int contextLength = tempStr.length();
                // With no network available, the method returns 5150 without creating a socket.
                if (CmccOmpInit.isNetworkAvailable()) {
                    int portNum;
                    String hostName = null;
                    BufferedWriter writer = null;
                    StringBuffer requestProductList = new StringBuffer();
                    Socket socket = null;

                    try {
                        InputStream inputStream = null;
                        String responseStr = null;

                        long t2 = System.currentTimeMillis();
                        Log.v("test_time",
                                "CmccOmpProductSub: start time E " + t2
                                        + " , Time-consuming : " + (t2 - t1));
                        // 获取host地址

                        URL url2 = new URL(subscriberUrl);
                        hostName = url2.getHost();

                        // 获取http端口号
                        portNum = Integer.parseInt(CmccOmpInit.sdkConfig
                                .getHttpPort());

                        // With a proxy, the TCP connection goes to CmccOmpInit.proxyHost and
                        // proxyPort; without one, it goes straight to the target host on the
                        // configured port.
                        if (CmccOmpInit.useProxy) {
                            socket = new Socket(CmccOmpInit.proxyHost,
                                    CmccOmpInit.proxyPort);
                        } else {
                            socket = new Socket(hostName, portNum);
                        }

                        writer = new BufferedWriter(new OutputStreamWriter(
                                socket.getOutputStream(), "utf-8"));

                        if (CmccOmpInit.useProxy) {
                            writer.write("POST http://" + hostName + ":"
                                    + portNum + pathAdd + " HTTP/1.1\r\n");
                            Log.d("CmccOmpProductSub",
                                    "POST http://" + hostName + ":" + portNum
                                            + pathAdd + " HTTP/1.1\r\n");
                        } else {
                            writer.write("POST " + pathAdd + " HTTP/1.1\r\n");
                        }
                        
                        // Each header is written by hand and ends in CRLF. The empty line written
                        // after Content-Length separates the headers from the body.
                        writer.write("Content-type: application/x-java-serialized-object\r\n");

                        writer.write("Cache-Control: no-cache\r\n");
                        writer.write("Pragma: no-cache\r\n"); // HTTP/1.0
                        writer.write("User-Agent: Java/1.5.0_07\r\n");
                        writer.write("Host: " + hostName + ":" + portNum
                                + "\r\n");

                        writer.write("Accept: text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2\r\n");
                        writer.write("Connection: keep-alive\r\n");
                        writer.write("Content-Length: " + contextLength
                                + "\r\n");
                        writer.write("\r\n");
                        writer.write(tempStr);

                        // The request is logged through writefile before flush, so it is recorded
                        // even if sending it then fails.
                        CmccOmpInit
                                .writefile("应用订购请求", tempStr, 1);
                        // Nothing reaches the server until this flush, and the reply is read only
                        // after it. Reading first would wait on a server that has not yet received
                        // the buffered request.
                        writer.flush();

                        // 6.获取返回数据
                        inputStream = socket.getInputStream();
                        // The whole reply, status line and headers included, is taken from
                        // readStream and decoded as UTF-8. The tag searches below therefore look
                        // through that entire text.
                        responseStr = new String(CmccOmpInit.readStream(inputStream), "utf-8");

                        long t3 = System.currentTimeMillis();
                        Log.v("test_time",
                                "CmccOmpProductSub: start time H " + t3
                                        + " , Time-consuming : " + (t3 - t2));
                        t2 = t3;

                        // 记录原始日志
                        CmccOmpInit.writefile(
                                "应用订购应答", responseStr, 0);

                        responseStr.replaceAll(" ", "");
                        // requestProductList is emptied and refilled with the reply only to build
                        // the log message on the next line.
                        requestProductList.delete(0,
                                requestProductList.length());
                        Log.i("CmccOmpProductSub", "ProductQuery list from server is : "
                                + requestProductList.append(responseStr));

                        // 7.获取错误代码
                        String statuscode = null;
                        // The status is cut out by index, and 12 is the length of "<statuscode>".
                        // For a reply containing "<statuscode>0</statuscode>" at index 0, the
                        // slice runs from 12 to 13 and gives "0". When the tag is absent, the
                        // string "5252" is used instead, so the final parseInt returns 5252.
                        if (responseStr.contains("<statuscode>")) {
                            statuscode = responseStr.substring(
                                    responseStr.indexOf("<statuscode>") + 12,
                                    responseStr.indexOf("</statuscode>"));
                            Log.i("CmccOmpProductSub", "statuscode = "
                                    + statuscode);
                        } else {
                            statuscode = String
                                    .valueOf(5252);
                        }

                        // 5 is the length of "<pid>". The pid is saved whenever the tag is
                        // present, whatever the statuscode is, and saving it replaces the stored
                        // value.
                        if (responseStr.contains("<pid>")) {
                            String pid = responseStr.substring(responseStr
                                            .indexOf("<pid>") + 5,
                                    responseStr.indexOf("</pid>"));
                            CmccOmpSharedPreferences
                                    .savePid(pid);
                        }
                        t3 = System.currentTimeMillis();
                        Log.v("test_time",
                                "CmccOmpProductSub: start time I " + t3
                                        + " , Time-consuming : " + (t3 - t2));
                        // The parsed statuscode is returned as it is. A non-numeric status throws
                        // NumberFormatException to the caller, because only IOException is caught
                        // here.
                        return Integer.parseInt(statuscode);
                    } catch (IOException e) {
                        e.printStackTrace();
                        tempReturn = 5151;
                        return tempReturn;
                    } finally {
                        // Closing the writer closes the socket's output stream, and by Socket's
                        // contract that closes the socket as well.
                        if (writer != null) {
                            try {
                                writer.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    Log.i("CmccOmpProductSub", "net failed");
                    tempReturn = 5150;
                    return tempReturn;
                }
            }
        }
    }
	
	 /**
	  * Follows the same checks, body and transport as subscribeProduct, with these differences: it
	  * also requires a non-empty vericode, sends "terminalsubscription2" with a <vericode> element
	  * to the getGlobalProductSubUrl2 path, and parses the reply more strictly. A missing or empty
	  * statuscode returns 5252 at once, and the pid is saved only when the statuscode is 0.
	  */
	 protected static int subscribeProductWithVericode(String subscriberUrl,
	            String appId, String pointId,String vericode) {
	        Log.v("CmccOmpProductSub", "ProductSub2 is Calling");
	        // SDK 接口返回结果
	        int tempReturn;

	        if (CmccOmpInit.sdkConfig.getInAppBilling().equals("0")) {
	            if (!CmccOmpInit.terminalKeyValid) {
	                tempReturn = 5053;
	                return tempReturn;
	            }
	        } else {
	            // get sessionId
	            String sessionId = CmccOmpSharedPreferences.getSessionId();
	            if (sessionId == null || sessionId.equals("")
	                    || sessionId.equals("0") || sessionId.length() != 32) {
	                // 1.没有有效的sessionId
	                tempReturn = 5053;
	                return tempReturn;
	            }
	        }
			/*
			 * 判断输入是否正确：参数为NULL、长度不正确 错误信息：8005，appid或apppid传入不正确
			 */
	        int appIdL = 18;
	        int pointIdL = 20;

	        // 1.判断输入是否正确
	        try {
	            Long.parseLong(appId);
	            Long.parseLong(pointId);
	        } catch (Exception e) {
	            CmccOmpInit
	                    .writefile("errorCode:8005",
	                            "appid(" + appId + ")或apppid(" + pointId
	                                    + ")传入不正确",
	                            2);
	            return 5000;
	        }
	        if (appId == null || pointId == null || appId.length() != appIdL
	                || pointId.length() != pointIdL || vericode ==null || vericode.equals("")) {
	            CmccOmpInit
	                    .writefile("errorCode:8005",
	                            "appid(" + appId + ")或apppid(" + pointId
	                                    + ")传入不正确",
	                            2);
	            tempReturn = 5000;
	            return tempReturn;
	        }

	        // 2.校验appid
	        if (!CmccOmpInit.checkAppId(appId, CmccOmpInit.registeredAppId)) {
	            tempReturn = 5050;
	            return tempReturn;
	        } else {
	            int iError = CmccOmpInit.initDeviceId();
	            if (iError == -1) {
	                // 3.返回-1表示失败
	                tempReturn = 5251;
	                return tempReturn;
	            } else {

	                long time = System.currentTimeMillis();
	                Log.v("test_time",
	                        "CmccOmpProductSub: start time D " + time
	                                + " , Time-consuming : start " + 0);
	                long t1 = time;
	                // 4.拼XML
	                String xmlCounter = CmccOmpSharedPreferences.getCounter();
	                String tempStr = "<?xml version='1.0' encoding='UTF-8'?><request>";
	                // Only the operation name and the extra vericode element set this body apart
	                // from the one sent by subscribeProduct.
	                tempStr += "<operation>terminalsubscription2</operation>";
	                tempStr += "<appid>" + appId + "</appid>";

	                // 4.1.IMSI
	                String imsi = CmccOmpInit.getImsi();
	                imsi = CmccOmpInit.encryptImsi(imsi, CmccOmpInit.getEncryptKey(),
	                        CmccOmpInit.sdkContext);
	                tempStr += "<encryptedimsi>" + imsi + "</encryptedimsi>";

	                // 4.2.token
	                String password = CmccOmpSharedPreferences.getPassword();
	                String sigatur = CmccOmpInit.createToken(password,
	                        xmlCounter, CmccOmpInit.sdkContext);
	                if (sigatur == null || sigatur.length() == 0
	                        || sigatur.length() != 44) {
	                    CmccOmpInit.writefile("errorCode:8004", "本地校验授权Token无效："
	                            + sigatur, 2);
	                    tempReturn = 5004;
	                    return tempReturn;
	                }
	                tempStr += "<token>" + sigatur + "</token>";

	                // 4.3.appType
	                tempStr += "<apptype>1</apptype>";

	                // 4.4.counter
	                tempStr += "<counter>" + xmlCounter + "</counter>";

	                // 4.5.计费码
	                tempStr += "<apppid>" + pointId + "</apppid>";

	                // 4.6.vericode
	                tempStr += "<vericode>" + vericode + "</vericode>";
	                
	                tempStr += "</request>";

	                Log.i("CmccOmpProductSub",
	                        "------ProductSubrequest start------\r\n" + tempStr
	                                + "\r\n Str.length() = " + tempStr.length());
	                Log.i("CmccOmpProductSub", "-----ProductSubrequest end---------");

	                // 5.新建HTTP通道
	                String pathAdd = CmccOmpInit.sdkConfig.getGlobalProductSubUrl2();
	                int contextLength = tempStr.length();
	                if (CmccOmpInit.isNetworkAvailable()) {
	                    int portNum;
	                    String hostName = null;
	                    BufferedWriter writer = null;
	                    StringBuffer requestProductList = new StringBuffer();
	                    Socket socket = null;
            
	                    try {
	                        InputStream inputStream = null;
	                        String responseStr = null;

	                        long t2 = System.currentTimeMillis();
	                        Log.v("test_time",
	                                "CmccOmpProductSub: start time E " + t2
	                                        + " , Time-consuming : " + (t2 - t1));
	                        // 获取host地址

	                        URL url2 = new URL(subscriberUrl);
	                        hostName = url2.getHost();

	                        // 获取http端口号
	                        portNum = Integer.parseInt(CmccOmpInit.sdkConfig
	                                .getHttpPort());

	                        if (CmccOmpInit.useProxy) {
	                            socket = new Socket(CmccOmpInit.proxyHost,
	                                    CmccOmpInit.proxyPort);
	                        } else {
	                            socket = new Socket(hostName, portNum);
	                        }

	                        writer = new BufferedWriter(new OutputStreamWriter(
	                                socket.getOutputStream(), "utf-8"));

	                        if (CmccOmpInit.useProxy) {
	                            writer.write("POST http://" + hostName + ":"
	                                    + portNum + pathAdd + " HTTP/1.1\r\n");
	                            Log.d("CmccOmpProductSub",
	                                    "POST http://" + hostName + ":" + portNum
	                                            + pathAdd + " HTTP/1.1\r\n");
	                        } else {
	                            writer.write("POST " + pathAdd + " HTTP/1.1\r\n");
	                        }

	                        writer.write("Content-type: application/x-java-serialized-object\r\n");

	                        writer.write("Cache-Control: no-cache\r\n");
	                        writer.write("Pragma: no-cache\r\n"); // HTTP/1.0
	                        writer.write("User-Agent: Java/1.5.0_07\r\n");
	                        writer.write("Host: " + hostName + ":" + portNum
	                                + "\r\n");

	                        writer.write("Accept: text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2\r\n");
	                        writer.write("Connection: keep-alive\r\n");
	                        writer.write("Content-Length: " + contextLength
	                                + "\r\n");
	                        writer.write("\r\n");
	                        writer.write(tempStr);

	                        CmccOmpInit
	                                .writefile("应用订购请求", tempStr, 1);
	                        writer.flush();

	                        // 6.获取返回数据
	                        inputStream = socket.getInputStream();
	                        responseStr = new String(CmccOmpInit.readStream(inputStream), "utf-8");

	                        long t3 = System.currentTimeMillis();
	                        Log.v("test_time",
	                                "CmccOmpProductSub: start time H " + t3
	                                        + " , Time-consuming : " + (t3 - t2));
	                        t2 = t3;

	                        // 记录原始日志
	                        CmccOmpInit.writefile(
	                                "应用订购应答", responseStr, 0);

	                        responseStr.replaceAll(" ", "");
	                        requestProductList.delete(0,
	                                requestProductList.length());
	                        Log.i("CmccOmpProductSub", "ProductQuery list from server is : "
	                                + requestProductList.append(responseStr));

	                        // 7.获取错误代码
	                        String statuscode = null;
	                        // Here a missing statuscode tag returns 5252 straight away (see the
	                        // else branch), and no pid is looked for.
	                        if (responseStr.contains("<statuscode>")) {
	                            statuscode = responseStr.substring(
	                                    responseStr.indexOf("<statuscode>") + 12,
	                                    responseStr.indexOf("</statuscode>"));
	                            Log.i("CmccOmpProductSub", "statuscode = "
	                                    + statuscode);
	                        // An empty value such as "<statuscode></statuscode>" returns 5252 and
	                        // skips the last timing log.
	                        if (TextUtils.isEmpty(statuscode)) {
	                        	return 5252;
	                        }else if (Integer.parseInt(statuscode) == 0) {
	                        	// The pid is taken (5 = length of "<pid>") and saved only on
	                        	// status 0. A failing reply leaves the stored pid unchanged.
	                        	if (responseStr.contains("<pid>")) {
		                            String pid = responseStr.substring(responseStr
		                                            .indexOf("<pid>") + 5,
		                                    responseStr.indexOf("</pid>"));
		                            CmccOmpSharedPreferences
		                                    .savePid(pid);
		                        }
							}else {
								// 14 is the length of "<errormessage>". The slice expects both
								// errormessage tags in a non-zero reply; without them, substring
								// throws StringIndexOutOfBoundsException, which is not caught
								// here.
								Log.i("CmccOmpProductSub", "errormessage-----------------"+responseStr.substring(responseStr.indexOf("<errormessage>") + 14,
	                                    responseStr.indexOf("</errormessage>")));
							}
	                        } else {
	                            return  5252;
	                        }

	                        t3 = System.currentTimeMillis();
	                        Log.v("test_time",
	                                "CmccOmpProductSub: start time I " + t3
	                                        + " , Time-consuming : " + (t3 - t2));
	                        // Non-zero statuses are returned as they are too, after the error
	                        // message has been logged.
	                        return Integer.parseInt(statuscode);
	                    } catch (IOException e) {
	                        e.printStackTrace();
	                        tempReturn = 5151;
	                        return tempReturn;
	                    } finally {
	                        if (writer != null) {
	                            try {
	                                writer.close();
	                            } catch (IOException e) {
	                                e.printStackTrace();
	                            }
	                        }
	                    }
	                } else {
	                    Log.i("CmccOmpProductSub", "net failed");
	                    tempReturn = 5150;
	                    return tempReturn;
	                }
	            }
	        }
	    }

    /**
     * 应用订购（不检查计费开关和sessionId）
     *
     * @param subscriberUrl 订购地址
     * @param appId   APP ID
     * @param pointId 计费码
     * @return 错误代码
     */
    protected static int subscribeProductWithoutBillingCheck(
            String subscriberUrl, String appId, String pointId) {
        // Unlike subscribeProduct, this method ignores the in-app billing setting and the session
        // id; only terminalKeyValid gates the call. From the id checks onward the steps, body,
        // endpoint and codes are the same.
        Log.v("CmccOmpProductSub", "ProductSub is Calling");
        // SDK 接口返回结果
        int tempReturn;

        // 终端密钥为空
        if (!CmccOmpInit.terminalKeyValid) {
            tempReturn = 5053;
            return tempReturn;
        }

		/*
		 * 判断输入是否正确：参数为NULL、长度不正确 错误信息：8005，appid或apppid传入不正确
		 */
        int appIdL = 18;
        int pointIdL = 20;

        // 1.判断输入是否正确
        try {
            // The same parse-first rule applies: a null or non-numeric id gives 5000, not an
            // exception.
            Long.parseLong(appId);
            Long.parseLong(pointId);
        } catch (Exception e) {
            CmccOmpInit
                    .writefile("errorCode:8005",
                            "appid(" + appId + ")或apppid(" + pointId
                                    + ")传入不正确",
                            2);
            return 5000;
        }
        if (appId == null || pointId == null || appId.length() != appIdL
                || pointId.length() != pointIdL) {
            CmccOmpInit
                    .writefile("errorCode:8005",
                            "appid(" + appId + ")或apppid(" + pointId
                                    + ")传入不正确",
                            2);
            tempReturn = 5000;
            return tempReturn;
        }

        // 2.校验appid
        if (!CmccOmpInit.checkAppId(appId, CmccOmpInit.registeredAppId)) {
            tempReturn = 5050;
            return tempReturn;
        } else {
            int iError = CmccOmpInit.initDeviceId();
            if (iError == -1) {
                // 3.返回-1表示失败
                tempReturn = 5251;
                return tempReturn;
            } else {

                long time = System.currentTimeMillis();
                Log.v("test_time",
                        "CmccOmpProductSub: start time D " + time
                                + " , Time-consuming : start " + 0);
                long t1 = time;
                // 4.拼XML
                String xmlCounter = CmccOmpSharedPreferences.getCounter();
                String tempStr = "<?xml version='1.0' encoding='UTF-8'?><request>";
                tempStr += "<operation>terminalsubscription</operation>";
                tempStr += "<appid>" + appId + "</appid>";

                // 4.1.IMSI
                String imsi = CmccOmpInit.getImsi();
                imsi = CmccOmpInit.encryptImsi(imsi, CmccOmpInit.getEncryptKey(),
                        CmccOmpInit.sdkContext);
                tempStr += "<encryptedimsi>" + imsi + "</encryptedimsi>";

                // 4.2.token
                String password = CmccOmpSharedPreferences.getPassword();
                String sigatur = CmccOmpInit.createToken(password,
                        xmlCounter, CmccOmpInit.sdkContext);
                if (sigatur == null || sigatur.length() == 0
                        || sigatur.length() != 44) {
                    CmccOmpInit.writefile("errorCode:8004", "本地校验授权Token无效："
                            + sigatur, 2);
                    tempReturn = 5004;
                    return tempReturn;
                }
                tempStr += "<token>" + sigatur + "</token>";

                // 4.3.appType
                tempStr += "<apptype>1</apptype>";

                // 4.4.counter
                tempStr += "<counter>" + xmlCounter + "</counter>";

                // 4.5.计费码
                tempStr += "<apppid>" + pointId + "</apppid>";

                tempStr += "</request>";

                Log.i("CmccOmpProductSub",
                        "------ProductSubrequest start------\r\n" + tempStr
                                + "\r\n Str.length() = " + tempStr.length());
                Log.i("CmccOmpProductSub", "-----ProductSubrequest end---------");

                // 5.新建HTTP通道
                String pathAdd = CmccOmpInit.sdkConfig.getGlobalProductSubUrl();
                int contextLength = tempStr.length();
                if (CmccOmpInit.isNetworkAvailable()) {
                    int portNum;
                    String hostName = null;
                    BufferedWriter writer = null;
                    StringBuffer requestProductList = new StringBuffer();
                    Socket socket = null;

                    try {
                        InputStream inputStream = null;
                        String responseStr = null;

                        long t2 = System.currentTimeMillis();
                        Log.v("test_time",
                                "CmccOmpProductSub: start time E " + t2
                                        + " , Time-consuming : " + (t2 - t1));
                        // 获取host地址

                        URL url2 = new URL(subscriberUrl);
                        hostName = url2.getHost();

                        // 获取http端口号
                        portNum = Integer.parseInt(CmccOmpInit.sdkConfig
                                .getHttpPort());

                        if (CmccOmpInit.useProxy) {
                            socket = new Socket(CmccOmpInit.proxyHost,
                                    CmccOmpInit.proxyPort);
                        } else {
                            socket = new Socket(hostName, portNum);
                        }

                        writer = new BufferedWriter(new OutputStreamWriter(
                                socket.getOutputStream(), "utf-8"));

                        if (CmccOmpInit.useProxy) {
                            writer.write("POST http://" + hostName + ":"
                                    + portNum + pathAdd + " HTTP/1.1\r\n");
                            Log.d("CmccOmpProductSub",
                                    "POST http://" + hostName + ":" + portNum
                                            + pathAdd + " HTTP/1.1\r\n");
                        } else {
                            writer.write("POST " + pathAdd + " HTTP/1.1\r\n");
                        }
                        writer.write("Content-type: application/x-java-serialized-object\r\n");

                        writer.write("Cache-Control: no-cache\r\n");
                        writer.write("Pragma: no-cache\r\n"); // HTTP/1.0
                        writer.write("User-Agent: Java/1.5.0_07\r\n");
                        writer.write("Host: " + hostName + ":" + portNum
                                + "\r\n");

                        writer.write("Accept: text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2\r\n");
                        writer.write("Connection: keep-alive\r\n");
                        writer.write("Content-Length: " + contextLength
                                + "\r\n");
                        writer.write("\r\n");
                        writer.write(tempStr);

                        CmccOmpInit.writefile(
                                "应用订购请求", tempStr, 1);
                        writer.flush();

                        // 6.获取返回数据
                        inputStream = socket.getInputStream();
                        responseStr = new String(CmccOmpInit.readStream(inputStream), "utf-8");

                        long t3 = System.currentTimeMillis();
                        Log.v("test_time",
                                "CmccOmpProductSub: start time H " + t3
                                        + " , Time-consuming : " + (t3 - t2));
                        t2 = t3;

                        // 记录原始日志
                        CmccOmpInit.writefile(
                                "应用订购应答", responseStr, 0);

                        responseStr.replaceAll(" ", "");
                        requestProductList.delete(0,
                                requestProductList.length());
                        Log.i("CmccOmpProductSub", "ProductQuery list from server is : "
                                + requestProductList.append(responseStr));

                        // 7.获取错误代码
                        String statuscode = null;
                        if (responseStr.contains("<statuscode>")) {
                            statuscode = responseStr.substring(
                                    responseStr.indexOf("<statuscode>") + 12,
                                    responseStr.indexOf("</statuscode>"));
                            Log.i("CmccOmpProductSub", "statuscode = "
                                    + statuscode);
                        } else {
                            statuscode = String
                                    .valueOf(5252);
                        }

                        // As in subscribeProduct, the pid is saved whenever the tag is present,
                        // whatever the status.
                        if (responseStr.contains("<pid>")) {
                            String pid = responseStr.substring(responseStr
                                            .indexOf("<pid>") + 5,
                                    responseStr.indexOf("</pid>"));
                            CmccOmpSharedPreferences
                                    .savePid(pid);
                        }
                        t3 = System.currentTimeMillis();
                        Log.v("test_time",
                                "CmccOmpProductSub: start time I " + t3
                                        + " , Time-consuming : " + (t3 - t2));
                        // A missing status tag returns 5252 because of the fallback string above.
                        return Integer.parseInt(statuscode);
                    } catch (IOException e) {
                        e.printStackTrace();
                        tempReturn = 5151;
                        return tempReturn;
                    } finally {
                        if (writer != null) {
                            try {
                                writer.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    Log.i("CmccOmpProductSub", "net failed");
                    tempReturn = 5150;
                    return tempReturn;
                }
            }
        }
    }

    /**
     * Asks the server for a verification URL for an app and point. Returns a Hashtable with String
     * values. It holds "errorCode" on every normal return, and also "VerificationUrl" when the
     * server's status is 0. Failures are reported through errorCode rather than an int return.
     */
    protected static Hashtable getSubVerificationUrl(String subscriberUrl,
            String appId, String pointId) {
        Log.i("CmccOmpProductSub", "GetSubVerificationUrl----------------------");
        Hashtable tempReturn = new Hashtable();
        // The gating matches subscribeProduct, but a failure is stored as the string "5053" under
        // errorCode.
        if (CmccOmpInit.sdkConfig.getInAppBilling().equals("0")) {
            if (!CmccOmpInit.terminalKeyValid) {
                tempReturn.put("errorCode",
                        String.valueOf(5053));
                return tempReturn;
            }
        } else {
            // get sessionId
            String sessionId = CmccOmpSharedPreferences.getSessionId();
            if (sessionId == null || sessionId.equals("")
                    || sessionId.equals("0") || sessionId.length() != 32) {
                // 1.没有有效的sessionId
                tempReturn.put("errorCode",
                        String.valueOf(5053));
                return tempReturn;
            }
        }

		/*
		 * 判断输入是否正确：参数为NULL、长度不正确 错误信息：8005，appid或apppid传入不正确
		 */
        int appIdL = 18;
        int pointIdL = 20;

        // Null or empty arguments are caught here before parsing, so here a null appId gives 5100,
        // while the subscribe methods give 5000 for it. subscriberUrl is also required to be
        // non-empty.
        if (TextUtils.isEmpty(subscriberUrl) || TextUtils.isEmpty(appId)
                || TextUtils.isEmpty(pointId)) {
            tempReturn.put("errorCode",
                    String.valueOf(5100));
            return tempReturn;
        }

        // A wrong length also gives 5100 here, where the subscribe methods give 5000.
        if (appId.length() != appIdL || pointId.length() != pointIdL) {
            tempReturn.put("errorCode",
                    String.valueOf(5100));
            return tempReturn;

        }
        // Only ids with the right length reach this parse. A non-numeric id, or a 20-digit pointId
        // too large for a long, gives 5000.
        try {
            Long.parseLong(appId);
            Long.parseLong(pointId);
        } catch (Exception e) {
            CmccOmpInit
                    .writefile("errorCode:8005",
                            "appid(" + appId + ")或apppid(" + pointId
                                    + ")传入不正确",
                            2);
            tempReturn.put("errorCode",
                    String.valueOf(5000));
            return tempReturn;
        }

        // 4.返回-1表示失败
        if (CmccOmpInit.initDeviceId() == -1) {
            tempReturn.put("errorCode",
                    String.valueOf(5251));
            return tempReturn;
        }

        // 5.校验appid
        if (!CmccOmpInit.checkAppId(appId, CmccOmpInit.registeredAppId)) {
            tempReturn.put("errorCode",
                    String.valueOf(5050));
            return tempReturn;
		}

        // The path comes from the verification URL setting; the host still comes from
        // subscriberUrl.
        String pathAdd = CmccOmpInit.sdkConfig.getGlobalSubVerificationURL();

        // 6.检查网络，拼HTTP请求体
        if (CmccOmpInit.isNetworkAvailable()) {

            // 获取host地址
            String hostName;

            // The counter is read once so that the token and the <counter> element match.
            String xmlCounter = CmccOmpSharedPreferences.getCounter();

            // request
            StringBuffer tempStr = new StringBuffer();
            tempStr.append("<?xml version='1.0' encoding='UTF-8'?><request>");
            tempStr.append("<operation>requestsubverificationurl</operation>");

            // 1.appid
            tempStr.append("<appid>");
            tempStr.append(appId);
            tempStr.append("</appid>");

            // 2.IMSI
            String imsi = CmccOmpInit.getImsi();
            imsi = CmccOmpInit.encryptImsi(imsi, CmccOmpInit.getEncryptKey(),
                    CmccOmpInit.sdkContext);
            tempStr.append("<encryptedimsi>").append(imsi)
                    .append("</encryptedimsi>");

            // 3.token
            String password = CmccOmpSharedPreferences.getPassword();
            // Unlike the subscribe methods, the token is appended without any length check.
            String sigatur = CmccOmpInit.createToken(password,
                    xmlCounter, CmccOmpInit.sdkContext);
            tempStr.append("<token>").append(sigatur).append("</token>");

            // 4.appType
            tempStr.append("<apptype>1</apptype>");

            // 5.counter
            tempStr.append("<counter>")
                    .append(xmlCounter).append("</counter>");

            // 6.计费码
            tempStr.append("<apppid>").append(pointId).append("</apppid>");

            tempStr.append("</request>");

            // The body has the same layout as a subscription body, apart from the
            // "requestsubverificationurl" operation name.
            String str = tempStr.toString();

		// Content-Length is the character count of str, which the writer encodes as UTF-8.
		int contextLength = str.length();

		URL url;
		Socket socket = null;
		BufferedWriter writer = null;
		int portNum;
		try {
			// Only the host is taken from subscriberUrl. A malformed URL lands in the
			// MalformedURLException handler and gives 5101.
			url = new URL(subscriberUrl);
			hostName = url.getHost();

			// 获取http端口号
			portNum = Integer.parseInt(CmccOmpInit.sdkConfig
                            .getHttpPort());

                    // The proxy choice and the absolute-form request line work as in
                    // subscribeProduct.
                    if (CmccOmpInit.useProxy) {
                        socket = new Socket(CmccOmpInit.proxyHost,
					CmccOmpInit.proxyPort);
		} else {
			socket = new Socket(hostName, portNum);
		}
		writer = new BufferedWriter(new OutputStreamWriter(
				socket.getOutputStream(), "utf-8"));

                    if (CmccOmpInit.useProxy) {
			writer.write("POST http://" + hostName + ":"
					+ portNum + pathAdd + " HTTP/1.1\r\n");
			Log.d("CmccOmpProductSub",
					"POST http://" + hostName + ":" + portNum
							+ pathAdd + " HTTP/1.1\r\n");

                    } else {
			writer.write("POST " + pathAdd + " HTTP/1.1\r\n");
		}
		// The headers match those sent by the subscribe methods.
		writer.write("Content-type: application/x-java-serialized-object\r\n");
		writer.write("Cache-Control: no-cache\r\n");
		writer.write("Pragma: no-cache\r\n"); // HTTP/1.0
		writer.write("User-Agent: Java/1.5.0_07\r\n");
		writer.write("Host: " + hostName + ":" + portNum + "\r\n");

		writer.write("Accept: text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2\r\n");
		writer.write("Connection: keep-alive\r\n");
		writer.write("Content-Length: " + contextLength + "\r\n");
		writer.write("\r\n");
		writer.write(str);

                    // The request is logged under its own label, separate from subscription
                    // requests.
                    CmccOmpInit.writefile(
					"应用订购图形验证码请求", str, 1);
			writer.flush();

			// 获取返回数据
			InputStream input = socket.getInputStream();
			// The reply is read after flush and decoded as UTF-8, just as in the subscribe
			// methods.
			String responseStr = new String(CmccOmpInit.readStream(input), "utf-8");

			responseStr.replaceAll(" ", "");
			Log.i("CmccOmpProductSub", "ProductQuery list from server is : " + responseStr);

			// 获取错误代码
			if (responseStr.contains("<statuscode>")) {
				String statuscode = responseStr.substring(responseStr
						.indexOf("<statuscode>") + 12, responseStr
						.indexOf("</statuscode>"));
			Log.i("CmccOmpProductSub", "statuscode = "
					+ statuscode);
				// A non-empty status is stored as the server sent it, for example "0", so callers
				// compare strings. A non-numeric status then throws NumberFormatException from the
				// parseInt below, which is not caught.
				if (!TextUtils.isEmpty(statuscode)) {
                            tempReturn.put("errorCode", statuscode);
	                    // Only status 0 adds VerificationUrl, and 5 is the length of "<url>". The
	                    // slice expects both url tags to be present.
	                    if (Integer.parseInt(statuscode)==0) {
				String url2 = responseStr.substring(responseStr
						.indexOf("<url>") + 5, responseStr
						.indexOf("</url>"));
				Log.i("CmccOmpProductSub", "url-----------------"+url2);
						tempReturn.put("VerificationUrl", url2);
					}else {
						// Non-zero statuses keep the server's code in errorCode and only log the
						// errormessage text.
						Log.i("CmccOmpProductSub", "errormessage-------------"+responseStr.substring(responseStr.indexOf("<errormessage>") + 14,
								responseStr.indexOf("</errormessage>")));
					}
                        } else {
                            // An empty status becomes "5252".
                            tempReturn.put(
                                    "errorCode",
                                    String.valueOf(5252));
			}
                    } else {
                        // A missing statuscode tag also becomes "5252".
                        tempReturn.put(
                                "errorCode",
                                String.valueOf(5252));
		}

		} catch (MalformedURLException e) {
			// This handler must come before the IOException one: MalformedURLException and
			// UnknownHostException are IOException subclasses, and placing them after it would not
			// compile. Their codes are 5101 and 5499, and every other I/O failure gives 5200.
			e.printStackTrace();
                    tempReturn.put("errorCode",
                            String.valueOf(5101));
		} catch (UnknownHostException e) {
			e.printStackTrace();
                    tempReturn.put("errorCode",
                            String.valueOf(5499));
		} catch (IOException e) {
			e.printStackTrace();
                    tempReturn.put("errorCode", String.valueOf(5200));
		} finally {
			// The inner finally closes the socket even when closing the writer throws, and each
			// close failure is only printed.
			try {
				if (writer != null) {
					writer.close();
                            }
			} catch (IOException e) {
				e.printStackTrace();
                    } finally {
				try {
					if (socket != null) {
						socket.close();
                                }
			} catch (IOException e) {
				e.printStackTrace();
                    }
                }
            }
                } else {
                    // With no network, errorCode is "5150" and no socket is opened.
                    Log.i("CmccOmpProductSub", "net failed");
                    tempReturn.put("errorCode",
                            String.valueOf(5150));
            }

        // Every path that does not throw ends here, including the early returns' counterparts
        // inside the try, so the caller always gets a table.
        return tempReturn;

    }

}
