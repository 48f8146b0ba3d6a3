// Stand-in for the China Mobile music SDK's order answer.
package com.cmsc.cmmusic.common.data;

public class OrderResult extends DownloadResult {

	public OrderResult(String resCode, String resMsg, String downUrl) {
		super(resCode, resMsg, downUrl);
	}
}
