package com.galvevio.mobile.bean;

/**
 * Reply of a VIP code check, filled by VipCheckParser.
 */
public class VipCheckResultInfo implements AutoType {

	private static final long serialVersionUID = 1L;
	private boolean result;
	private String code;

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
