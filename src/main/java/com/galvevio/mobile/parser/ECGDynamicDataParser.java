/*
 * Splits one fixed-length ECG packet, given as a 116-character hex string, into a record holding a
 * 50-byte sample section, a one-byte heart rate, a two-byte flag and the current time. Each field
 * is cut at byte offsets that mul doubles to get character indexes.
 */
package com.galvevio.mobile.parser;

import com.galvevio.mobile.bean.ECGRecord;
import com.galvevio.mobile.util.DateFormatUtil;
import com.galvevio.mobile.util.StringUtils;

public class ECGDynamicDataParser {

	// 数据包的长度一定；
	private int mSectionLength = 50;
	private int mHeaderLength = 4;

	private int mHeaderState = 2;
	private int mHeaderHR = 1;
	private int mul = 2;

	public static ECGDynamicDataParser getInstance() {
		return new ECGDynamicDataParser();
	}

	public ECGRecord parseValuesHexData(String buffer) {
		ECGRecord aReturn = new ECGRecord();
		// Any other length returns an empty record. Only chars 8 to 114 are read: 4 header bytes
		// are skipped and the last 2 chars are ignored.
		if (buffer == null || buffer.length() != 116) {
			return aReturn;
		}

		if (buffer.toString() == null || "".equals(buffer.toString())) {
			return aReturn;
		}
		// The section spans chars 8 to 108, which is 100 chars, so the multiple-of-4 check below
		// always passes and data is always set.
		String cutStr = buffer.substring(mHeaderLength * mul, (mHeaderLength + mSectionLength)
				* mul);
		String hr = buffer.substring((mSectionLength + mHeaderLength) * mul, (mSectionLength
				+ mHeaderLength + mHeaderHR)
				* mul);
		String flag = buffer.substring((mSectionLength + mHeaderLength + mHeaderHR) * mul,
				(mSectionLength + mHeaderLength + mHeaderHR + mHeaderState) * mul);

		aReturn.setHR(hr);
		aReturn.setFlag(flag);
		aReturn.setTestTime(DateFormatUtil.getNowDate());
		int[] arrInt;
		aReturn.setCutStr(cutStr);

		if (cutStr.toString().length() % 4 == 0) {
			arrInt = StringUtils.changeTo16Int(cutStr.toString());

			aReturn.setData(arrInt);
		}

		return aReturn;

	}

}
