package com.garlevel.imageviewer;

/**
 * The codes of the server's DownloadDocument answer; a code the answer lacks reads as "".
 */
public class ResponseInfo {

	private String mainCode = "";
	private String subCode = "";

	public String getMainCode() {
		return mainCode;
	}

	void setMainCode(String mainCode) {
		this.mainCode = mainCode;
	}

	public String getSubCode() {
		return subCode;
	}

	void setSubCode(String subCode) {
		this.subCode = subCode;
	}
}
