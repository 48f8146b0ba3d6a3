// Stand-in for the China Mobile music SDK's ring-back preview answer.
package com.cmsc.cmmusic.common.data;

public class CrbtPrelistenRsp extends Result {

	private String streamUrl;

	public CrbtPrelistenRsp(String resCode, String resMsg, String streamUrl) {
		super(resCode, resMsg);
		this.streamUrl = streamUrl;
	}

	public String getStreamUrl() {
		return streamUrl;
	}
}
