package com.galvevio.mobile.bean;

/**
 * User profile filled by UserInfoParser.
 */
public class UserInfo implements AutoType {

	private static final long serialVersionUID = 1L;
	private boolean result;
	private String username;
	private String email;
	private String idNumber;
	private String phoneNumber;
	private String birthday;
	private int sex;
	private String weChatId;
	private String errorCode;

	public void setResult(boolean result) {
		this.result = result;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setWeChatId(String weChatId) {
		this.weChatId = weChatId;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
}
