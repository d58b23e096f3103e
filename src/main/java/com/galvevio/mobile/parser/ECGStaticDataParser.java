/*
 * Cuts a long ECG upload held in a StringBuffer into a record. It takes a 9000-byte sample section
 * after a 196-byte header, then a result byte, a heart-rate byte and a gain byte read at fixed
 * offsets behind the section, and stamps the current time. Offsets count bytes and are doubled by
 * mul to index characters.
 */
package com.galvevio.mobile.parser;

import com.galvevio.mobile.bean.ECGRecord;
import com.galvevio.mobile.util.DateFormatUtil;
import com.galvevio.mobile.util.StringUtils;

public class ECGStaticDataParser {

	// 数据包的长度不定；
	private int mSectionLength = 9000;
	private int mHeaderLength = 196;
	private int mHeaderResult = 28;
	private int mHeaderHR = 19;
	private int mul = 2;

	public static ECGStaticDataParser getInstance() {
		return new ECGStaticDataParser();
	}

	public ECGRecord parseValuesHexData(StringBuffer buffer) {
		ECGRecord aReturn = new ECGRecord();
		if (buffer == null) {
			return aReturn;
		}

		// A buffer shorter than 18450 chars (the end of the result field) yields an empty
		// record.
		if ("".equals(buffer.toString())) {
			return aReturn;
		}
		if (buffer.length() < (mSectionLength + mHeaderLength + mHeaderResult) * mul + 2) {
			return aReturn;
		}

		// The section is chars 392 to 18392, which is 18000 chars, so the multiple-of-4 check
		// below passes.
		String cutStr = buffer.substring(mHeaderLength * mul, (mHeaderLength + mSectionLength)
				* mul);

		String result = buffer.substring(
				(mSectionLength + mHeaderLength + mHeaderResult) * mul,
				(mSectionLength + mHeaderLength + mHeaderResult) * mul + 2);
		// The heart rate sits 9 bytes before the result byte, at chars 18430 to 18432. The gain
		// sits 4 bytes before it, at chars 18440 to 18442. Both lie inside the length already
		// checked.
		String hr = buffer.substring((mSectionLength + mHeaderLength + mHeaderResult
				- 9)
				* mul, (mSectionLength + mHeaderLength + mHeaderResult - 9) * mul + mul);

		String gain = buffer.substring((mSectionLength + mHeaderLength + mHeaderResult
				- 4)
				* mul, (mSectionLength + mHeaderLength + mHeaderResult - 4)
				* mul + 2);
		aReturn.setResult(result);
		aReturn.setHR(hr);
		aReturn.setCutStr(cutStr);
		aReturn.setGain(gain);

		aReturn.setTestTime(DateFormatUtil.getNowDate());

		int[] arrInt;

		if (cutStr.toString().length() % 4 == 0) {
			arrInt = StringUtils.changeTo16Int(cutStr.toString());

			aReturn.setData(arrInt);
		}

		return aReturn;
	}

}
