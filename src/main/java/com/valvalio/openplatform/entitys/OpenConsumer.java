/*
 * Holds an app's id, secret and callback URL. They are set once in the constructor and only read
 * afterwards.
 */
package com.valvalio.openplatform.entitys;

public class OpenConsumer {

	private String appId;
	private String appSecret;
	private String callBackUrl;

	public OpenConsumer(String appId, String appSecret, String callBackUrl) {
		this.appId = appId;
		this.appSecret = appSecret;
		this.callBackUrl = callBackUrl;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public String getCallBackUrl() {
		return callBackUrl;
	}
}
