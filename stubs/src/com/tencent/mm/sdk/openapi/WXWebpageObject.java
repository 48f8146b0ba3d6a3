// Stand-in for the WeChat SDK's web page attachment.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {

	public String webpageUrl;
}
