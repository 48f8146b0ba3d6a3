/*
 * Holds a billing client's shared static state and helpers. init loads the first parsed setting
 * and opens the local preferences, so it must run before any method that uses context, config or
 * server fields. The other methods report device and network state, check app ids, build SHA-256
 * tokens through digest, and read raw HTTP responses. initialize returns true only when the
 * initialized flag is set and the id equals appKey.
 */
package com.cmcc.omp.security;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.cmcc.omp.util.ConfParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;

/*计费客户端入口，授权标志未置位时各计费接口均返回拒绝*/
class CmccOmpInit {
	static CmccOmpConfig config;
	static CmccOmpConfig sdkConfig;
	static Context context;
	static Context appContext;
	static Context sdkContext;

	static boolean initialized;
	static boolean isAuthorized;
	static boolean authorized;
	static boolean isAuthenticated;
	static boolean terminalKeyValid;
	static volatile boolean verified;
	static String verifyTarget;
	static String verifyData;

	static boolean useProxy;
	static String proxyHost;
	static int proxyPort;
	static String serverHost;
	static int serverPort;

	static String appKey;
	static String registeredAppId;
	static String authInfo;
	static String cryptoKey;
	static String cipherKey;
	static String tokenKey;

	/*读取assets/OmpClientSettings.xml*/
	static void init(Context ctx) {
		// All three contexts hold the application context, so keeping them in static fields does
		// not keep an Activity alive.
		context = appContext = sdkContext = ctx.getApplicationContext();
		// Only the first parsed setting is used.
		Map settings = (Map) ConfParser.getConfFileRe(ctx).get(0);
		config = sdkConfig = new CmccOmpConfig(settings);
		serverHost = (String) settings.get("ServerHost");
		// ServerPort must be present and numeric. Otherwise parseInt throws NumberFormatException,
		// and init stops before the preferences are set up.
		serverPort = Integer.parseInt((String) settings.get("ServerPort"));
		CmccOmpSharedPreferences.init(context);
	}

	static boolean initialize(String appId, Context ctx) {
		// ctx is not used.
		return initialized && checkAppId(appId, appKey);
	}

	/*授权校验需要计费服务器下发的密钥，本地没有*/
	static boolean verify(String target, String data) {
		return false;
	}

	static boolean checkAppId(String appId, String registered) {
		// A null appId gives false, and so does a null registered value, since equals(null) is
		// false.
		return appId != null && appId.equals(registered);
	}

	static boolean checkAuth(String appId, String auth) {
		return checkAppId(appId, auth);
	}

	static boolean matchesAppKey(String appId, String key) {
		return checkAppId(appId, key);
	}

	static int checkEnvironment() {
		// Returns -1 when either the subscriber id or the device id is unavailable, and 0 when
		// both are present.
		return getImsi() == null || getImei() == null ? -1 : 0;
	}

	static int checkStatus() {
		return checkEnvironment();
	}

	static int initDeviceId() {
		return checkEnvironment();
	}

	static int checkDeviceId() {
		return getDeviceId() == null ? -1 : 0;
	}

	static int getNetworkType() {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// -1 here stands for no active network. Other values are ConnectivityManager TYPE_
		// constants such as TYPE_MOBILE (0).
		return info == null ? -1 : info.getType();
	}

	static boolean isNetworkAvailable() {
		return getNetworkType() != -1;
	}

	private static TelephonyManager telephony() {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	static String getImsi() {
		return telephony().getSubscriberId();
	}

	static String getImei() {
		return telephony().getDeviceId();
	}

	static String getDeviceId() {
		return getImei();
	}

	static String getEncryptKey() {
		return cryptoKey;
	}

	static String encrypt(String imsi, String imei, String key) {
		return digest(imsi, imei, key);
	}

	static String encryptImsi(String imsi, String key, Context ctx) {
		// ctx is unused, and the missing second part is hashed as the text null.
		return digest(imsi, null, key);
	}

	static String getToken(String seed, String counter, String key) {
		return digest(seed, counter, key);
	}

	static String createToken(String seed, String counter, Context ctx) {
		// Hashes with the cryptoKey field, so a null key is hashed as the text null.
		return digest(seed, counter, getEncryptKey());
	}

	static String createToken(String seed, String counter, String key) {
		return digest(seed, counter, key);
	}

	static String generateToken(String seed, String counter, String key) {
		return digest(seed, counter, key);
	}

	/*SHA-256摘要，Base64编码后44位*/
	private static String digest(String a, String b, String key) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			// Parts are joined with |. For example, ("a","b","k") hashes the UTF-8 bytes of a|b|k,
			// and a null part becomes the text null.
			md.update((a + "|" + b + "|" + key).getBytes("UTF-8"));
			return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure, such as a missing SHA-256 provider, yields an empty string instead of
			// an exception.
			return "";
		}
	}

	/*读取HTTP应答，只返回报文体*/
	static byte[] readStream(InputStream in) throws IOException {
		int[] bodyStart = new int[1];
		byte[] response = readResponse(in, bodyStart);
		// Copies from the body offset to the end, so a response with no body gives an empty array.
		return Arrays.copyOfRange(response, bodyStart[0], response.length);
	}

	/*读取HTTP应答(状态行、报文头、Content-Length长度的报文体)，bodyStart[0]为报文体起始位置*/
	static byte[] readResponse(InputStream in, int[] bodyStart) throws IOException {
		in = new BufferedInputStream(in);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StringBuilder line = new StringBuilder();
		int length = -1;
		int c;
		// Each byte is kept in out, headers included, and is also added to line until a newline
		// ends that line.
		while ((c = in.read()) != -1) {
			out.write(c);
			if (c != '\n') {
				line.append((char) c);
				continue;
			}
			String header = line.toString().trim();
			// A blank line, LF alone or CRLF after trim, ends the headers. The status line is
			// checked the same way but never starts with content-length.
			if (header.length() == 0)
				break;
			if (header.toLowerCase().startsWith("content-length:"))
				length = Integer.parseInt(header.substring(15).trim());
			line.setLength(0);
		}
		// The status line and headers stay at the front of the returned array, and this offset
		// marks where the body begins.
		bodyStart[0] = out.size();
		// Without Content-Length, length stays -1 and the body is read to the end of the stream.
		// With it, at most length bytes are read, fewer if the stream ends early.
		for (int i = 0; (length < 0 || i < length) && (c = in.read()) != -1; i++)
			out.write(c);
		return out.toByteArray();
	}

	/*kind: 1请求报文 0应答报文 2错误信息*/
	static void log(String title, String text, int kind) {
		// Any kind other than 1 or 0, not only 2, is logged with no prefix.
		Log.i("CmccOmpInit", (kind == 1 ? "request " : kind == 0 ? "response " : "") + title + " : " + text);
	}

	/**
	 * writefile, writeLog and logMessage all just log to logcat through log(), and nothing is
	 * written to a file.
	 */
	static void writefile(String title, String text, int kind) {
		log(title, text, kind);
	}

	static void writeLog(String title, String text, int kind) {
		log(title, text, kind);
	}

	static void logMessage(String title, String text, int kind) {
		log(title, text, kind);
	}
}
