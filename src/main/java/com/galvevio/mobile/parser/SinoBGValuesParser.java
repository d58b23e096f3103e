/*
 * Turns a 30-character hex reading into a SinoBGValues holding a two-byte value and the current
 * time. A null or wrongly sized input returns null, not an empty bean.
 */
package com.galvevio.mobile.parser;

import com.galvevio.mobile.bean.SinoBGValues;
import com.galvevio.mobile.util.ByteHexHelper;
import com.galvevio.mobile.util.DateFormatUtil;

/**
 * [注意数据是两字节数据]
 * 
 */
public class SinoBGValuesParser {

    public static SinoBGValuesParser getInstance() {
        return new SinoBGValuesParser();
    }

    public SinoBGValues parseValuesHexData(String value) {
        SinoBGValues bgRecord = null;
        String mString = value;
        int bint = 0;

        if (value == null || mString.length() != 30) {
            return bgRecord;
        }

        byte bytes[] = ByteHexHelper.hexStringToBytes(value);
        bgRecord = new SinoBGValues();

        bgRecord.setTestTime(DateFormatUtil.getNowDate());
        // bytes[11] is the high byte and sign-extends, while the low byte is masked unsigned. For
        // example, 01 2C gives 300, but a high byte of 80 or above gives a negative value.
        bint = (bytes[11] << 8) + (bytes[12] & 0xFF);

        bgRecord.setValue(bint);

		return bgRecord;
	}

}
