package com.galvevio.mobile.bean;

/**
 * Login reply filled by LoginGroupParser: the group's paging and result fields plus the app token.
 */
public class LoginGroup<T extends AutoType> extends Group<T> {

	private static final long serialVersionUID = 1L;
	private String appToken;

	public void setAppToken(String appToken) {
		this.appToken = appToken;
	}
}
