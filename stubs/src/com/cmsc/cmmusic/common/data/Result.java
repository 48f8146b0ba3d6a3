// Stand-in for the China Mobile music SDK's base result: a code and its description.
package com.cmsc.cmmusic.common.data;

public class Result {

	private String resCode;
	private String resMsg;

	public Result(String resCode, String resMsg) {
		this.resCode = resCode;
		this.resMsg = resMsg;
	}

	public String getResCode() {
		return resCode;
	}

	@Override
	public String toString() {
		return "resCode=" + resCode + ", resMsg=" + resMsg;
	}
}
