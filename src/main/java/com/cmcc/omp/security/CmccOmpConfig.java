/*
 * Wraps one map from setting names to values and reads fixed keys from it. Each getter returns the
 * raw string, or null when the key is absent.
 */
package com.cmcc.omp.security;

import java.util.Map;

/*OmpClientSettings.xml中一条setting的配置*/
class CmccOmpConfig {
	private final Map settings;

	CmccOmpConfig(Map settings) {
		this.settings = settings;
	}

	private String get(String name) {
		// The cast means a value that is not a String throws ClassCastException. A missing key
		// gives null.
		return (String) settings.get(name);
	}

	String getInAppBilling() {
		return get("InAppBilling");
	}

	String getTestMode() {
		return get("TestMode");
	}

	String getHttpPort() {
		return get("HttpPort");
	}

	String getGlobalProductQueryUrl() {
		return get("GlobalProductQueryUrl");
	}

	String getGlobalProductSubUrl() {
		return get("GlobalProductSubUrl");
	}

	String getGlobalProductSubUrl2() {
		return get("GlobalProductSubUrl2");
	}

	String getGlobalSubVerificationURL() {
		return get("GlobalSubVerificationURL");
	}

	String getGlobalProductUnsubUrl() {
		return get("GlobalProductUnsubUrl");
	}

	String getGlobalTerProductSubQuery() {
		return get("GlobalTerProductSubQuery");
	}
}
