package com.galvevio.mobile.util;

import java.util.regex.Pattern;

public class VerificationUtil {

	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
	private static final Pattern CODE = Pattern.compile("^\\d+$");

	/**
	 * A mainland mobile number: 11 digits starting with 1.
	 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/**
	 * A verification code: digits only.
	 */
	public static boolean isCode(String code) {
		return code != null && CODE.matcher(code).matches();
	}

	/**
	 * A password of 6 to 20 characters.
	 */
	public static boolean isPassword(String password) {
		return password != null && password.length() >= 6 && password.length() <= 20;
	}
}
