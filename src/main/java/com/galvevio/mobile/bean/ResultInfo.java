package com.galvevio.mobile.bean;

/**
 * Reply of most server requests, filled by ResultInfoParser: the "result" flag, the raw
 * "dataJson" text, the "code" key as errorCode, and authCode/accountId when dataJson holds them.
 */
public class ResultInfo implements AutoType {

	private static final long serialVersionUID = 1L;
	private boolean result;
	private String dataJson;
	private String errorCode;
	private String authCode;
	private String accountId;

	public boolean getResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getDataJson() {
		return dataJson;
	}

	public void setDataJson(String dataJson) {
		this.dataJson = dataJson;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
}
