package com.galvevio.mobile.util;

import java.io.UnsupportedEncodingException;

/**
 * Standard Base64 of UTF-8 text.
 */
public class Base64 {

	public static String encode(String text) {
		try {
			return java.util.Base64.getEncoder().encodeToString(text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decode(String text) throws UnsupportedEncodingException {
		return new String(java.util.Base64.getDecoder().decode(text), "UTF-8");
	}
}
