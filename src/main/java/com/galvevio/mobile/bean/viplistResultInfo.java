package com.galvevio.mobile.bean;

/**
 * Reply of the VIP card list, filled by viplistResultInfoParser; dataJson holds the page.
 */
public class viplistResultInfo implements AutoType {

	private static final long serialVersionUID = 1L;
	private boolean result;
	private String dataJson;

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getDataJson() {
		return dataJson;
	}

	public void setDataJson(String dataJson) {
		this.dataJson = dataJson;
	}
}
