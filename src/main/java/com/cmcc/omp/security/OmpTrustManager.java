/*
 * Checks certificate chains by passing each call to the platform's default X509 trust manager,
 * which is built from the system key store.
 */
package com.cmcc.omp.security;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/*按系统信任的证书校验服务器*/
class OmpTrustManager implements X509TrustManager {
	private final X509TrustManager platform;

	OmpTrustManager() {
		X509TrustManager tm = null;
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the system's default trusted CAs.
			tmf.init((KeyStore) null);
			// Assumes the first trust manager is an X509TrustManager. Any other type throws
			// ClassCastException, which is not caught.
			tm = (X509TrustManager) tmf.getTrustManagers()[0];
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
		// If the factory threw, platform stays null and each later check throws
		// NullPointerException.
		platform = tm;
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platform.checkClientTrusted(chain, authType);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platform.checkServerTrusted(chain, authType);
	}

	public X509Certificate[] getAcceptedIssuers() {
		return platform.getAcceptedIssuers();
	}
}
