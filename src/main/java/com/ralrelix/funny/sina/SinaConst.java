/*
 * Holds the Weibo OAuth settings: the app key, redirect URL, scope list and request parameter
 * names used when building authorization requests, plus the Weibo API base address.
 */
package com.ralrelix.funny.sina;

public class SinaConst {
	
	public static final String APP_KEY = "YOUR_APP_KEY";
	public static final String REDIRECT_URL = "http://m.sample-host.example/gx";

    /**
     * Each of these is a parameter name for an authorization request, not a value.
     */
    public static final String KEY_HASH = "key_hash";

    public static final String CLIENT_ID = "client_id";

    public static final String PACKAGE_NAME = "packagename";

    public static final String RESPONSE_TYPE = "response_type";
    /**
     * OAuth2.0 授权页面申请 授权后返回传递的参数
     */
    public static final String USER_REDIRECT_URL = "redirect_uri";
    public static final String USER_SCOPE = "scope";

    /**
     * 调用 OAuth2.0 页面所授权的权限.
     */
    public static final String SCOPE = 
    		  "email,"
            + "direct_messages_read,"
            + "direct_messages_write,"
            + "friendships_groups_read,"
            + "friendships_groups_write,"
            + "statuses_to_me_read,"
            + "follow_app_official_microblog,"
            + "invitation_write";

    public static final String DISPLAY = "display";

    public static final String server = "https://api.weibo.com/2/";//新浪微博接口地址
}
