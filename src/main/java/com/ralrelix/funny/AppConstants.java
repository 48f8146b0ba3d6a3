/*
 * Two public string constants for the app: an application id and a URL.
 */
package com.ralrelix.funny;

public class AppConstants {
	public static final String APP_ID = "YOUR_QQ_APP_ID";
	public static final String AD_URL = "http://127.0.0.1:18080/mhsg/flash_data_url";
}
