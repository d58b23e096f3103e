/*
 * Static helpers for parsing and validating entered numbers and dates, rounding doubles, hashing
 * text to hex, and turning hex strings into int arrays. The parse helpers swallow format errors
 * and return a default instead of throwing. The hex decoders all cut the input into two-character
 * bytes first, then either pair bytes little-endian into 12-bit values, clear bit 7 of each byte,
 * or average them. The date checks compare a year-month-day string, field by field, with the
 * device's current local time.
 */
package com.galvevio.mobile.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtils {

	/* 判断是否为正数（最多一位小数） */
	public static boolean isNumeric(String str) {
		// Accepts an optional plus sign, a whole part without leading zeros or exactly "0.", then
		// at most one decimal digit: "12", "12.", "12.3", "0." and "0.5" match, while "0", "-1"
		// and "1.25" do not.
		Pattern pattern = Pattern
				.compile("^[+]?(([1-9]\\d*[.]?)|(0[.]))(\\d{0,1})?$");
		return pattern.matcher(str).matches();
	}
	public static double doubleAccuracy(double data){
		// Rounds to two decimals with DecimalFormat's default HALF_EVEN mode; US symbols guarantee
		// a dot separator that Double.parseDouble accepts, so 3.14159 gives "3.14" and then 3.14.
		DecimalFormat df=new DecimalFormat(".##", DecimalFormatSymbols.getInstance(Locale.US));
		String accu=df.format(data);
		double ds=Double.parseDouble(accu);
		return ds;
	}
	public static double singleAccuracy(double data){
		// Same round trip with one decimal, so 2.46 becomes 2.5.
		DecimalFormat df=new DecimalFormat(".#", DecimalFormatSymbols.getInstance(Locale.US));
		String accu=df.format(data);
		double ds=Double.parseDouble(accu);
		return ds;
	}

	
	/**
	 * 判断是否为空
	 * 
	 * @param input
	 * @return
	 *
	 */
	public static boolean isEmpty(String input) {
		// Blank means null, empty, or only spaces, tabs, CRs and LFs; any other character,
		// including other Unicode whitespace, makes it non-empty.
		if (input == null || "".equals(input))
			return true;

		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}

	/**
	 * 转换类型
	 * 
	 * @param str
	 * @return
	 *
	 */
	public static int toInt(String str, int defValue) {
		try {
			// Any failure, including null or out-of-range input, leaves the caller's default in
			// place, so toInt("12a", -1) returns -1.
			defValue = Integer.parseInt(str);
		} catch (Exception e) {
		}
		return defValue;
	}

	public static int toInt(Object obj) {
		if (obj == null)
			return 0;
		// Null becomes 0; anything else is parsed from its toString, so Integer 5 gives 5 and a
		// non-numeric object gives 0.
		return toInt(obj.toString(), 0);
	}

	public static long toLong(String str) {
		// Unparsable or null input returns 0, which cannot be told apart from a real "0".
		long defValue = 0;
		try {
			defValue = Long.parseLong(str);
		} catch (Exception e) {
		}
		return defValue;
	}

	/**
	 * SHA1加密
	 * 
	 * @param input
	 * @return
	 *
	 */
	public static String sha1(String input) {
		try {
			// "SHA" names SHA-1 in the JCA; the text is encoded with the platform default charset,
			// and the 20-byte digest becomes 40 uppercase hex characters. NoSuchAlgorithmException
			// yields null.
			MessageDigest sha1 = MessageDigest.getInstance("SHA");
			sha1.update(input.getBytes());
			byte[] bs = sha1.digest();
			return hex(bs);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Takes the raw bytes from the digest and formats them correct.
	 * 
	 * @param bytes
	 *            the raw bytes from the digest.
	 * @return the formatted bytes.
	 */
	private static String hex(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; ++i) {
			// OR-ing 0x100 forces three hex digits so substring(1, 3) keeps a leading zero: byte
			// 0x0A gives 0x10A, "10a", then "0a".
			sb.append(Integer.toHexString((bytes[i] & 0xFF) | 0x100)
					.substring(1, 3));
		}
		return sb.toString().toUpperCase();
	}
	

	/**
	 * 拼接数据,把不需要的字节去掉 0A1250000B143B00
	 * 
	 * @return 数据
	 * 
	 */

	public static StringBuffer spliceEcg(String data, String regex) {
		StringBuffer source = new StringBuffer();
		
		// Text before the first match of regex is discarded, since the loop starts at index 1.
		String[] arr = data.split(regex);
		for (int i = 1; i < arr.length; i++) {
			System.out.println("arr[" + i + "] " + arr[i]);
			// The first two characters of each piece are a hex length; two more are skipped, and
			// the kept text runs from index 4 to len*2+2. For "03AABBCCDD" len is 3, so "BBCC" is
			// appended.
			int len = Integer.parseInt(arr[i].substring(0, 2), 16);
			String results = arr[i].substring(4, len * 2 + 2);
			source.append(results);
			System.out.println(source.toString());
		}
		return source;
	}

	/**
	 * 去掉Ecg几个字头
	 * 
	 * @param data
	 *            数据
	 * @param start
	 *            开始点
	 * @param end
	 *            结束点
	 * @return
	 */
	public static String cutStrData(String data, int start, int end) {
		String mString = null;
		// An empty string returns null rather than ""; null input throws NullPointerException.
		if (!data.isEmpty()) {
			mString = data.substring(start, end);
		}

		return mString;
	}

	/**
	 * 16进制转换成10进制12位的
	 * 
	 * @param hexStr
	 * @return int[]
	 */

	public static int[] changeTo16Int(String hexStr) {
		int j;
		// hexStr length must be a multiple of four, since each output value needs two bytes;
		// otherwise intvalue[k + 1] runs past the end.
		int[] intvalue = new int[hexStr.length() / 2];
		int[] bint = new int[hexStr.length() / 2];
		String[] data_1 = new String[hexStr.length() / 2];
		int[] newdata = new int[data_1.length / 2];
		for (int i = 0; i < data_1.length * 2; i += 2) {
			data_1[i / 2] = hexStr.substring(i, i + 2);
		}
		for (j = 0; j < data_1.length; j++) {
			intvalue[j] = Integer.parseInt(data_1[j], 16);
		}

		for (int k = 0; k < intvalue.length; k += 2) {
			// Bytes are little-endian, the second being the high part, and only the low 12 bits
			// are kept: "3412" gives 0x1234 & 0xFFF = 0x234 = 564. The result holds one value per
			// byte pair.
			bint[k] = intvalue[k + 1] << 8;// 前面八位字节移位
			bint[k + 1] = intvalue[k];
			newdata[k / 2] = (bint[k] + bint[k + 1]) & 0xfff; // 12位AD

		}
		return newdata;
	}

	/**
	 * 16进制转换成10进制8位的
	 * 
	 * @param hexStr
	 * @return int[]
	 */
	public static int[] changeTo8Int(String hexStr) {
		System.out.println(25);
		int j;
		// The returned array has one entry per byte, each passed through removeHighest, so "FF01"
		// gives [127, 1].
		int[] value = new int[hexStr.length() / 2];
		int[] intvalue = new int[hexStr.length() / 2];
		String[] data_1 = new String[hexStr.length() / 2];
		int[] newdata = new int[data_1.length / 2];
		for (int i = 0; i < data_1.length * 2; i += 2) {
			data_1[i / 2] = hexStr.substring(i, i + 2);
		}
		for (j = 0; j < data_1.length; j++) {
			intvalue[j] = Integer.parseInt(data_1[j], 16);
		}

		for (int k = 0; k < intvalue.length; k++) {
			value[k] = removeHighest(intvalue[k]); // 8位AD
		}
		return value;
	}

	public static int hexToAverage(String hexStr) {
		int len = hexStr.length();
		int sum = 0;
		int[] hrData = new int[hexStr.length() / 2];
		for (int i = 0; i < hexStr.length(); i += 2) {
			hrData[i / 2] = Integer.parseInt(hexStr.substring(i, i + 2), 16);
		}
		for (int b : hrData) {
			sum += b;
		}
		int averageValue = 0;
		if (len != 0) {
			// len counts hex digits, two per byte, so sum * 2 / len is the integer mean of the
			// bytes: "0A14" gives (10 + 20) * 2 / 4 = 15. An empty string returns 0; an odd length
			// fails in substring.
			averageValue = (sum * 2) / len;
		}
		return averageValue;
	}

	public static int removeHighest(int value) {
		int result = value;
		// Clears bit 7 only above 127, so 200 becomes 72; values up to 127 and negatives pass
		// through.
		if (value > 127) {
			result = value & 0x7F;
		}
		return result;
	}

	/**
	 * 是否浮点型且小数点是2位
	 * 
	 * @return 符合 false 不符合true
	 */
	public static boolean check2point(String mString) {
		boolean mStr = false;
		// True only when there is exactly one dot and more than two characters follow it: "1.234"
		// is true, "1.23" and "12" are false. split drops trailing empty parts, so "1." gives one
		// part and false, and "1.2.3" gives three parts and false.
		String[] strPattern = mString.split("\\.");
		if (strPattern.length == 2) {
			if (strPattern[1].length() > 2) {
				mStr = true;
			} else {
				mStr = false;
			}
		}
		return mStr;
	}

	/**
	 * 是否浮点型且小数点是1位
	 * 
	 * @return 符合 false 不符合true
	 */
	public static boolean check1point(String mString) {
		boolean mStr = false;
		// Same rule with more than one character after the dot: "1.25" is true, "1.2" is false.
		String[] strPattern = mString.split("\\.");
		if (strPattern.length == 2) {
			if (strPattern[1].length() > 1) {
				mStr = true;
			} else {
				mStr = false;
			}
		}
		return mStr;
	}

	/**
	 * 验证是否为数字
	 * 
	 * @param str
	 *            需要验证的数字
	 * @return boolean<br>
	 *         true 是 <br>
	 *         false 不是数字
	 * 
	 */
	public static boolean isInteger(String str) {
		if (null == str) {
			return false;
		}
		// Only ASCII digits, with no sign or separator; the empty string does not match.
		Pattern pattern = Pattern.compile("[0-9]+");
		return pattern.matcher(str).matches();
	}

	/**
	 * 
	 * 当前日期跟用户注册日期比较
	 * 
	 * @param mDate
	 * @return
	 */
	public static boolean checkDateWithNow(String mDate) {
		boolean dayFlag = false;
		// Parts are split on '-' and any beyond the third are ignored. True when the date is today
		// or earlier in local time; false for a future date, fewer than three parts, or any
		// non-numeric part.
		String[] dayArr = mDate.split("-");
		if (dayArr.length >= 3) {
			// 注册日期
			int regYear, regMonth, regDay;
			try {
				regYear = Integer.parseInt(dayArr[0]);
				regMonth = Integer.parseInt(dayArr[1]);
				regDay = Integer.parseInt(dayArr[2]);
			} catch (Exception e) {
				return dayFlag;
			}
			// 当前日期
			Calendar nowCal = Calendar.getInstance();
			int nowYear = nowCal.get(Calendar.YEAR);
			// 月份是从0开始
			int nowMonth = nowCal.get(Calendar.MONTH) + 1;
			int nowDay = nowCal.get(Calendar.DAY_OF_MONTH);
			// 比较
			if (regYear > nowYear) {
				dayFlag = false;
			} else if (regYear < nowYear) {
				dayFlag = true;
			} else {
				if (regMonth > nowMonth) {
					dayFlag = false;
				} else if (regMonth < nowMonth) {
					dayFlag = true;
				} else {
					if (regDay > nowDay) {
						dayFlag = false;
					} else {
						dayFlag = true;
					}
				}
			}
		}
		return dayFlag;
	}

	/**
	 * 
	 * 当前日期跟用户注册日期比较
	 * 
	 * @param mDate
	 * @param mSqlTime
	 * @return
	 */
	public static boolean checkDateWithNow(String mDate, String mSqlTime) {
		boolean dayFlag = false;
		String[] dayArr = mDate.split("-");
		// Hour and minute come from mSqlTime split on ':'; reaching the same minute counts as
		// true. Fewer than two time parts throws inside the try below and returns false.
		String[] timeArr = mSqlTime.split(":");
		if (dayArr.length >= 3) {
			// 注册日期
			int regYear, regMonth, regDay, regHour, regMinute;
			try {
				regYear = Integer.parseInt(dayArr[0]);
				regMonth = Integer.parseInt(dayArr[1]);
				regDay = Integer.parseInt(dayArr[2]);
				regHour = Integer.parseInt(timeArr[0]);
				regMinute = Integer.parseInt(timeArr[1]);
			} catch (Exception e) {
				return dayFlag;
			}
			// 当前日期
			Calendar nowCal = Calendar.getInstance();
			int nowYear = nowCal.get(Calendar.YEAR);
			// 月份是从0开始
			int nowMonth = nowCal.get(Calendar.MONTH) + 1;
			int nowDay = nowCal.get(Calendar.DAY_OF_MONTH);
			int nowHour = nowCal.get(Calendar.HOUR_OF_DAY);
			int nowMinute = nowCal.get(Calendar.MINUTE);
			// 比较
			if (regYear > nowYear) {
				dayFlag = false;
			} else if (regYear < nowYear) {
				dayFlag = true;
			} else {
				if (regMonth > nowMonth) {
					dayFlag = false;
				} else if (regMonth < nowMonth) {
					dayFlag = true;
				} else {
					if (regDay > nowDay) {
						dayFlag = false;
					} else if (regDay < nowDay) {
						dayFlag = true;
					} else {
						if (regHour > nowHour) {
							dayFlag = false;
						} else if (regHour < nowHour) {
							dayFlag = true;
						} else {
							if (regMinute > nowMinute) {
								dayFlag = false;
							} else {
								dayFlag = true;
							}
						}
					}
				}
			}
		}
		return dayFlag;
	}

	/**
	 * 
	 * 当前日期跟用户注册日期比较
	 * 
	 * @param mDate
	 * @return
	 */
	public static int checkTimeOut(String mDate) {
		int days = 0;
		String[] dayArr = mDate.split("-");
		if (dayArr.length >= 3) {
			// 注册日期
			int regYear, regMonth, regDay;
			try {
				regYear = Integer.parseInt(dayArr[0]);
				regMonth = Integer.parseInt(dayArr[1]);
				regDay = Integer.parseInt(dayArr[2]);
				// regCa keeps the current time of day, so the difference is in whole days and
				// division truncates toward zero: a date three days back gives 3, a date one day
				// ahead gives 0. Calendar is lenient by default, so a month of 13 rolls into the
				// next year.
				Calendar regCa = Calendar.getInstance();
				regCa.set(Calendar.YEAR, regYear);
				regCa.set(Calendar.MONTH, regMonth - 1);
				regCa.set(Calendar.DAY_OF_MONTH, regDay);
				// 当前日期
				Calendar nowCa = Calendar.getInstance();
				long nowTe = nowCa.getTimeInMillis();
				long regTe = regCa.getTimeInMillis();
				long dayTi = 24 * 60 * 60 * 1000;
				days = (int) ((nowTe - regTe) / dayTi);
			} catch (Exception e) {
				return days;
			}

		}
		return days;
	}

	public static int parseInt(String string) {
		int results = 0;
		try {
			// Same as toInt with a default of 0: null or unparsable text returns 0.
			results = Integer.parseInt(string);
		} catch (Exception e) {
		}
		return results;
	}

	public static boolean parseBoolean(String value) {
		// Case-sensitive, so only exact "true" is true; null input throws NullPointerException.
		return (value.equals("true"));
	}
	
	public static float parseFloat(String mString){
		float results = 0.0f;
		try {
			// Null or unparsable text returns 0.0f.
			results = Float.parseFloat(mString);
		} catch (Exception e) {
		}
		return results;
	}

}
