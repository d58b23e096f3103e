package com.galvevio.mobile.calendView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers of the calendar views; dates are "yyyy-MM-dd" in the default time zone.
 */
public class Util {

	public static Locale getLocale() {
		return Locale.getDefault();
	}

	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd", getLocale()).format(new Date());
	}

	/** Midnight at the start of the day, in epoch milliseconds. */
	public static long dateToLong(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd", getLocale()).parse(date).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException(date, e);
		}
	}
}
