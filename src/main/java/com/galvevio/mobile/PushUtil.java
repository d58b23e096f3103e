package com.galvevio.mobile;

/**
 * Helpers for the text that push messages carry.
 */
public class PushUtil {

	/** True for null, empty or blank text. */
	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}
}
