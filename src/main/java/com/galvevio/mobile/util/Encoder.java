package com.galvevio.mobile.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Encoder {

	/**
	 * A value made safe for a URL query, UTF-8 form-encoded; null becomes "".
	 */
	public static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
