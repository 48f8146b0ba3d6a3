/*
 * Holds fixed OAuth2 strings: the authorize and access-token endpoints on a local server at port
 * 18080, the authorization-code grant type, and parameter and response field names grouped by
 * where they are used.
 */
package com.valvalio.openplatform.contants;

public class Contants {

	public static final String RESPONSE_KEY = "code";
	public static final String GRANT_TYPE_AUTHORIZATION = "authorization_code";
	public static final String AUTHORIZE = "http://127.0.0.1:18080/oauth2/authorize";
	public static final String ACCESS_TOKEN = "http://127.0.0.1:18080/oauth2/access_token";

	/**
	 * Names of query parameters sent with a request.
	 */
	public static class RequestParamName {
		public static final String APP_KEY = "app_key";
		public static final String TIME_STAMP = "timestamp";
	}

	/**
	 * Names of the OAuth authorize and token request parameters.
	 */
	public static class MapParamName {
		public static final String CLIENT_ID = "client_id";
		public static final String RESPONSE_TYPE = "response_type";
		public static final String REDIRECT_URI = "redirect_uri";
		public static final String DISPLAY = "display";
		public static final String GRANT_TYPE = "grant_type";
		public static final String CLIENT_SECRET = "client_secret";
		public static final String STATE = "state";
	}

	/**
	 * Field names read from the token response.
	 */
	public static class ResponseParamName {
		public static final String ACCESS_TOKEN = "access_token";
		public static final String EXPIRES_IN = "expires_in";
		public static final String REFRESH_TOKEN = "refresh_token";
		public static final String TOKEN_TYPE = "token_type";
	}
}
