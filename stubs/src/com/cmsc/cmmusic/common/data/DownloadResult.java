// Stand-in for the China Mobile music SDK's download answer: a result with a song URL.
package com.cmsc.cmmusic.common.data;

public class DownloadResult extends Result {

	private String downUrl;

	public DownloadResult(String resCode, String resMsg, String downUrl) {
		super(resCode, resMsg);
		this.downUrl = downUrl;
	}

	public String getDownUrl() {
		return downUrl;
	}

	@Override
	public String toString() {
		return super.toString() + ", downUrl=" + downUrl;
	}
}
