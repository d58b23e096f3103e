/*
 * Decodes one 62-character hex reading into a type code and a numeric value, stamped with the
 * current time.
 */
package com.galvevio.mobile.parser;

import com.galvevio.mobile.bean.MultifunctionData;
import com.galvevio.mobile.util.DateFormatUtil;

public class MulRawDataParser {

	public static MulRawDataParser getInstance() {
		return new MulRawDataParser();
	}

	public MultifunctionData parseValuesHexData(String value) {
		MultifunctionData aReturn = new MultifunctionData();
		if (value == null || "".equals(value)) {
			return aReturn;
		}
		if (value.length() != 62) {
			return aReturn;
		}

		// The type is chars 30 to 32; the value bytes are chars 56 to 60.
		String typeStr = value.substring(30, 32);
		String dataStr = value.substring(56, 58);

		String data2Str = value.substring(58, 60);
		String dat;
		// A non-zero second byte is the high byte. For example, dataStr 2C with data2Str 01 gives
		// 012C, which is 300; with 00, only 2C is used, giving 44.
		if(!data2Str.equals("00")){//合成数据
			dat = new StringBuilder(data2Str).append(dataStr).toString();
		}else{
			dat = dataStr;
		}
		// 十六进制数值转为整数
		int data3 = Integer.parseInt(dat, 16);
		
		System.out.println(data3+"<<<<<<<<<<<<>>>>>>>>>>>>>>"+typeStr);
		aReturn.setMulData(new StringBuilder(String.valueOf(data3)).toString());
		aReturn.setType(new StringBuilder(String.valueOf(typeStr)).toString());
		aReturn.setTestTime(DateFormatUtil.getNowDate());
		
		return aReturn;
	}

}
