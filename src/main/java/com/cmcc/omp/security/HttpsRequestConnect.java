/*
 * Sends an HTTPS POST and returns the response body as one string, or an empty string when reading
 * fails. The longest overload first builds a TLS SSLContext around OmpTrustManager. It installs
 * that context and OmpHostnameVerifier as the process-wide HttpsURLConnection defaults, and can
 * first open a TLS socket to CmccOmpInit's host and port. It then opens the connection, sends the
 * OMP_Encrypted_Info header and writes the JSON body if there is one. The shorter overloads pass
 * null for the header and body and false for preconnect.
 */
package com.cmcc.omp.security;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class HttpsRequestConnect {
	/**
	 * Posts with no header value and no body.
	 */
	public static String getHttps(String httpsUrl){
		return getHttps(httpsUrl, null, null);
	}
	
	public static String getHttps(String httpsUrl, String ompEncryptedInfo, String jsonString){
		return getHttps(httpsUrl, ompEncryptedInfo, jsonString, false);
	}
	
	public static String getHttps(String httpsUrl, String ompEncryptedInfo, String jsonString, boolean preconnect){
		SSLContext sc = null;
		try {
			sc = SSLContext.getInstance("TLS");
			try {
				sc.init(null, new TrustManager[] { new OmpTrustManager() },new SecureRandom());
				// These defaults are static, so they also apply to every HttpsURLConnection opened
				// later anywhere in the process, not only this request.
				HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
				
				SSLSocketFactory sslFactory = sc.getSocketFactory();
				HttpsURLConnection.setDefaultHostnameVerifier(new OmpHostnameVerifier());
				if(preconnect) {
					try {
						// Opens a TLS socket to the configured server ahead of the request;
						// failures are only printed and the request still goes ahead.
						sslFactory.createSocket(CmccOmpInit.serverHost, CmccOmpInit.serverPort);
					} catch (UnknownHostException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					HttpsURLConnection.setDefaultSSLSocketFactory(sslFactory);
				}else {
					HttpsURLConnection.setDefaultSSLSocketFactory(sslFactory);
				}
				
			} catch (KeyManagementException e) {
				e.printStackTrace();
			}
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		HttpsURLConnection conn = null;
		OutputStream os = null;
		
		Log.i("HttpsRequestConnect", "httpsUrl : " + httpsUrl);
		try {
			URL url = new URL(httpsUrl);
			conn = (HttpsURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestProperty("OMP_Encrypted_Info", ompEncryptedInfo);
			conn.connect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 当jsonString不为空时向输出流写数据
		if (jsonString != null && jsonString.length() != 0) {
			try {
				os = conn.getOutputStream();
				os.write(jsonString.getBytes("utf-8"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));

			StringBuffer sb = new StringBuffer();
			String line = null;
			// readLine drops line terminators, so a body of "a\nb" comes back as "ab".
			while ((line = reader.readLine()) != null) {
				Log.i("HttpsRequestConnect", "https line length = " + line.length());
				sb.append(line);
			}
			return sb.toString();
	
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} catch (NullPointerException e) {
			e.printStackTrace();
			return "";
		} finally {
			try {
				if(os != null)
					os.close();
				if (reader != null)
					reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
