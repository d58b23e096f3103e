/*
 * Decodes one blood-oxygen reading, sent as a hex string, into a BloodOxygen stamped with the
 * current time.
 */
package com.galvevio.mobile.parser;

import com.galvevio.mobile.bean.BloodOxygen;
import com.galvevio.mobile.util.DateFormatUtil;
import com.galvevio.mobile.util.StringUtils;

public class BORawDataParser {

	public static BORawDataParser getInstance() {
		return new BORawDataParser();
	}

	/**
	 * The string's length picks the case. 24 characters hold a reading, 22 characters are a wave
	 * sample stored as is, and any other length yields only the time. Null or empty input returns
	 * an empty bean. Example: "5F" at characters 10 to 12 gives oxygen 95, while the PI pair is
	 * kept as raw hex text. A non-hex oxygen pair makes Integer.parseInt throw.
	 */
	public BloodOxygen parseValuesHexData(String values) {
		
		System.out.println(values);
		BloodOxygen aReturn = new BloodOxygen();
		int len = values != null ? values.length() : 0;
		if (values != null && !"".equals(values)) {
			aReturn.setTestTime(DateFormatUtil.getNowDate());
			if (len == 24) {
			String bloodOxygenStr = values.substring(10, 12);
			String pluseStr = values.substring(12, 16);
			String piStr = values.substring(16, 18);
			
			int[] pulse = StringUtils.changeTo16Int(pluseStr);
			int oxygen = Integer.parseInt(bloodOxygenStr, 16);
			
			aReturn.setOxygen(new StringBuilder(String.valueOf(oxygen)).toString()); 
			aReturn.setPulse(new StringBuilder(String.valueOf(pulse[0])).toString());
			aReturn.setPI(new StringBuilder(String.valueOf(piStr)).toString());
			
			
			System.out.println(new StringBuilder(String.valueOf(aReturn.getOxygen())).append("   00000000000000000000    ").append(aReturn.getPulse()).toString());
			}else if (len == 22) {
				aReturn.setWaveData(values);
				}
		}
		return aReturn;
	}
}
