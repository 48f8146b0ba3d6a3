/*
 * Cancels an application's billing subscription and returns an integer result code. It first runs
 * local checks: authorization or a stored 32-character pid, depending on the in-app billing
 * setting, then the appid format, payURL, auth info and device id. It then builds a token from the
 * stored seed and counter and sends an XML request as an HTTP POST over a plain socket, directly
 * or through a proxy. It reads the statuscode from the reply, and on success or "already
 * unsubscribed" it resets the stored pid to "0".
 */
package com.cmcc.omp.security;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.URL;

public class CmccOmpProductUnsub {
	/*
	 * 应用退订
	 * appid:结算应用id
	 * payURL:计费服务地址
	 */
	protected static int unsubscribeProduct(String payURL, String appid) {
		Log.v("CmccOmpProductUnsub", "ProductUnsub is Calling");
		// 5053 is the default result. Only the early exits at 24 and 30 return it unchanged,
		// because every later branch overwrites it.
		int errorCode = 5053;
		// With in-app billing set to "0", only the global authorized flag gates the call.
		// Otherwise a stored pid of exactly 32 characters, other than "0", must exist before
		// anything else runs.
		if (CmccOmpInit.config.getInAppBilling().equals("0")) {
			if (CmccOmpInit.authorized == false) {
				return errorCode;
			}
		} else {
			String pid = CmccOmpSharedPreferences.getPid();
			if (pid == null || pid.equals("") || pid.equals("0")
					|| pid.length() != 32) {
				return errorCode;// 终端未订购
			}
		}
		try {
			// The parsed value is discarded; this only confirms appid is numeric. A null appid
			// also throws here, so it returns 5100 before the null test below is reached.
			Long.parseLong(appid);
		} catch (Exception e) {
			e.printStackTrace();
			errorCode = 5100;// 输入错误 应用退订
			CmccOmpInit.writeLog("errorCode:8005", "appid传入不正确：" + appid, 2);
			return errorCode;
		}
		// Checks run in order and the first failure sets the code. For example, a numeric 17-digit
		// appid gives 5100, while a valid 18-digit appid that fails checkAuth gives 5050.
		if (appid == null || "".equals(appid) || appid.length() != 18) { // 本地校验
																			// 入参不正确
																			// 应用退订
			errorCode = 5100;
			CmccOmpInit.writeLog("errorCode:8005", "appid传入不正确：" + appid, 2);
		} else if ("".equals(payURL)) {
			errorCode = 5100;
			CmccOmpInit.writeLog("errorCode:8005", "appid传入不正确：" + appid, 2);
		} else if (CmccOmpInit.checkAuth(appid, CmccOmpInit.authInfo) == false) { // 认证是否通过
																	// 本地校验授权失败
																	// 应用退订
			errorCode = 5050;
		} else if (CmccOmpInit.checkDeviceId() == -1) { // 检查设备ID是否存在
											// 本地校验设备ID不存在
											// 应用退订
			errorCode = 5251;
		} else { // 连接到服务器，开始解析请求请求
			long t_time = System.currentTimeMillis();
			Log.v("test_time", "CmccOmpProductUnsub: start time 0 "
					+ t_time + " , Time-consuming : " + (t_time-t_time));
			String countstr = CmccOmpSharedPreferences.getCounter();
			// The same counter string used to derive the token is sent in the request body
			// alongside it.
			String token = CmccOmpInit.generateToken(CmccOmpSharedPreferences.getTokenSeed(),
					countstr, CmccOmpInit.tokenKey);
			// Only a token of exactly 44 characters is accepted; anything else returns 5004 before
			// any network work.
			if (token == null || token.length() == 0 || token.length() != 44) { // 令牌Token无效
																					// 本地校验令牌Token无效
																					// 应用退购
				CmccOmpInit.writeLog("errorCode:8004", "本地校验授权Token无效：" + token, 2);
				errorCode = 5004;
				return errorCode;
			}
			// The pid is read again here because in billing mode "0" the gate above never examined
			// it.
			String pid = CmccOmpSharedPreferences.getPid();
			if (pid == null || pid.equals("") || pid.equals("0")
					|| pid.length() != 32) { // pid无效
												// 本地校验授权pid无效
												// 应用退订
				Log.e("CmccOmpProductUnsub", "error pid : " + pid);
				CmccOmpInit.writeLog("errorCode:8004", "本地校验授权pid无效：" + pid, 2);
				errorCode = 5052;
				return errorCode;
			}
			// 发送给服务器的请求参数
			String Str = "<?xml version='1.0' encoding='UTF-8'?>" + "<request>"
					+ "<operation>terminalunsubscriptionreq</operation>"
					+ "<appid>" + appid + "</appid>" + "<token>" + token
					+ "</token>" + "<apptype>1</apptype>" + "<counter>"
					+ countstr + "</counter>"
					+ "<pid>" + pid + "</pid>" + "</request>";
			// The token is replaced with asterisks so it does not appear in the log.
			Log.i("CmccOmpProductUnsub", "Str is " + Str.replace(token, "***"));
			BufferedWriter bufferedwriter = null;
			OutputStreamWriter outputstreamwriter = null;
			int error_code = -1;
			// 退订接口路径
			String unsubUrl = CmccOmpInit.config.getGlobalProductUnsubUrl();
			int len = Str.length();
			long t_time2 = System.currentTimeMillis();
			Log.v("test_time", "CmccOmpProductUnsub: start time A " + t_time2
					+ " , Time-consuming : " + (t_time2 - t_time));
			if (CmccOmpInit.isNetworkAvailable()) { // 通信
				try {
					// Only the host is taken from payURL; the port comes from config and the
					// request path from the global unsubscribe URL.
					String url_path = new URL(payURL).getHost();
					int port = Integer.parseInt(CmccOmpInit.config.getHttpPort());
					Socket socket;
					if (CmccOmpInit.useProxy)
						socket = new Socket(CmccOmpInit.proxyHost, CmccOmpInit.proxyPort);
					else
						socket = new Socket(url_path, port);
					outputstreamwriter = new OutputStreamWriter(
							socket.getOutputStream(), "utf-8");
					bufferedwriter = new BufferedWriter(outputstreamwriter);
					if (CmccOmpInit.useProxy) {
						bufferedwriter.write("POST "
								+ ("http://" + url_path + ":" + port)
								+ unsubUrl + " HTTP/1.1\r\n");// POST内容
					} else {
						bufferedwriter.write("POST " + unsubUrl
								+ " HTTP/1.1\r\n");
					}
					bufferedwriter
							.write("Content-type: application/x-java-serialized-object\r\n");
					bufferedwriter.write("Cache-Control: no-cache\r\n");
					bufferedwriter.write("Pragma: no-cache\r\n");
					bufferedwriter.write("User-Agent: Java/1.5.0_07\r\n");
					bufferedwriter.write("Host: " + url_path + ":" + port
							+ "\r\n");
					bufferedwriter
							.write("Accept: text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2\r\n");
					bufferedwriter.write("Connection: keep-alive\r\n");
					bufferedwriter.write("Content-Length: " + len + "\r\n");
					bufferedwriter.write("\r\n");
					bufferedwriter.write(Str);
					CmccOmpInit.writeLog("应用退购请求", Str, 1);

					// Flushing pushes the whole request out before the code blocks reading the
					// response.
					bufferedwriter.flush();
					InputStream inputstream = socket.getInputStream();
					String string_from_server = new String(
							CmccOmpInit.readStream(inputstream), "utf-8");

					long t_time3 = System.currentTimeMillis();
					Log.v("test_time", "CmccOmpProductUnsub: start time D "
							+ t_time3 + " , Time-consuming : "
							+ (t_time3 - t_time2));
					CmccOmpInit.writeLog("应用退购应答", string_from_server, 0);
					StringBuffer result_stringbuffer = new StringBuffer();
					string_from_server.replaceAll(" ", "");
					result_stringbuffer.delete(0, result_stringbuffer.length());
					result_stringbuffer.append(string_from_server);
					Log.i("CmccOmpProductUnsub",
							"ProductQuery list from server is : "
									+ result_stringbuffer);

					// The text between the first <statuscode> and </statuscode> is parsed. For
					// example, "<statuscode>1201</statuscode>" yields 1201. Without the tag,
					// error_code stays -1 and that is returned.
					if (string_from_server.contains("<statuscode>")) {
						String temp_1 = string_from_server.substring(
								string_from_server.indexOf("<statuscode>")
										+ "<statuscode>".length(),
								string_from_server.indexOf("</statuscode>"));
						Log.i("CmccOmpProductUnsub", "temp_1 = " + temp_1);
						String temp_2 = temp_1;
						error_code = Integer.parseInt(temp_2);
						Log.i("CmccOmpProductUnsub", "errorcode = "
								+ error_code);
					}
					Log.i("CmccOmpProductUnsub", "errorcode = " + error_code);

					// Both 0 (success) and 1201 (already unsubscribed) reset the stored pid to
					// "0". As a result, a later call outside billing mode "0" fails the pid gate
					// and returns 5053.
					if (error_code == 0) {
						errorCode = 0;
						CmccOmpSharedPreferences.setPid("0");// 成功清空pid
					} else if (error_code == 1201) {
						errorCode = 1201;// 已经退订
						CmccOmpSharedPreferences.setPid("0");
					} else {
						errorCode = error_code;
					}
					long t_time4 = System.currentTimeMillis();
					Log.v("test_time", "CmccOmpProductUnsub: start time E "
							+ t_time4 + " , Time-consuming : "
							+ (t_time4 - t_time3));
				} catch (IOException ioexception) {
					ioexception.printStackTrace();
					// Any I/O failure while connecting, writing or reading maps to 5151.
					errorCode = 5151;
				} finally {
					// Closing the writer chain closes the socket's output stream, which in Java
					// also closes the socket.
					try {
						if (bufferedwriter != null) {
							bufferedwriter.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				errorCode = 5150;// 通信错误
			}
		}
		return errorCode;
	}
}
