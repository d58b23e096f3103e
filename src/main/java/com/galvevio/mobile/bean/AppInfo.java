package com.galvevio.mobile.bean;

/**
 * Version information filled by AppInfoParser.
 */
public class AppInfo implements AutoType {

	private static final long serialVersionUID = 1L;
	private boolean result;
	private String desc;
	private String downloadUrl;
	private String key;
	private int versionCode;
	private String versionName;
	private String code;

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
