/*
 * Passes hostname checks to the platform's default HttpsURLConnection verifier. That verifier is
 * captured once, at class load, so a later change of the default is not seen.
 */
package com.cmcc.omp.security;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/*按系统原有的校验方式核对主机名*/
class OmpHostnameVerifier implements HostnameVerifier {
	private static final HostnameVerifier PLATFORM = HttpsURLConnection.getDefaultHostnameVerifier();

	public boolean verify(String hostname, SSLSession session) {
		return PLATFORM.verify(hostname, session);
	}
}
