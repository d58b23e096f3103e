/*
 * Decodes a body-temperature frame into a BodyTemperature, or returns null when the frame is short
 * or not recognised.
 */
package com.galvevio.mobile.parser;

import com.galvevio.mobile.bean.BodyTemperature;
import com.galvevio.mobile.util.ByteHexHelper;
import com.galvevio.mobile.util.DateFormatUtil;

public class BodyTemperatureParser {

	public static BodyTemperatureParser getInstance() {
		return new BodyTemperatureParser();
	} 

	public BodyTemperature parseValuesHexData(byte[] values, int count) {
		
		BodyTemperature aReturn = new BodyTemperature();
		
		if (values == null || count < 5) {
			aReturn = null;
			return aReturn;
		}
		// 首字节为0或0xff时数据从下标1开始，否则从下标0开始
		int i;
		// Example: a frame starting 0xfb, 0x01 has a non-zero first byte, so i is 1. The marker is
		// then read at index 0, the kind at index 1, and the reading from indexes 2 and 3.
		if (values[0] != 0 && (values[0] & 0xff) != 0xff) {
			i = 1;
		} else {
			i = 0;
		}
		aReturn.setTestTime(DateFormatUtil.getNowDate());
		if ((values[1 - i] & 0xff) == 0xfb && (values[2 - i] & 0xff) == 0x01) {
			aReturn.setBackType(0);//0正常数据 1错误 2左耳 3右耳
			// The reading is two bytes, high byte first: high times 256 plus low.
			aReturn.setValue(ByteHexHelper.byteToInt(values[3 - i]) * 256
					+ ByteHexHelper.byteToInt(values[4 - i]));
		} else if ((values[1 - i] & 0xff) == 0xfb && (values[2 - i] & 0xff) == 0x02) {
			aReturn.setBackType(1);
		} else if ((values[1 - i] & 0xff) == 0xfb && (values[2 - i] & 0xff) == 0x03) {
			aReturn.setBackType(2);
		} else if ((values[1 - i] & 0xff) == 0xfb && (values[2 - i] & 0xff) == 0x05) {
			aReturn.setBackType(3);
		} else {
			aReturn = null;
		}
		return aReturn;
	}
}
