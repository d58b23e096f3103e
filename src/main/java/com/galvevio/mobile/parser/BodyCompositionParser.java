/*
 * Decodes a body-composition scale frame of count bytes into a BodyComposition, returning null for
 * short or unknown frames. A first byte of 0xcf marks a measurement whose fields sit at fixed
 * offsets. A first byte of 0xfd marks a status frame whose byte 7 gives the state. BMI uses the
 * measured weight and the height held by the application instance, not the height byte in the
 * frame.
 */
package com.galvevio.mobile.parser;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.bean.BodyComposition;
import com.galvevio.mobile.util.ByteHexHelper;
import com.galvevio.mobile.util.DateFormatUtil;

public class BodyCompositionParser {

	public BodyCompositionParser() {
	}

	public static BodyCompositionParser getInstance() {
		return new BodyCompositionParser();
	}

	public BodyComposition parseValuesHexData(byte[] value,int count) {
		BodyComposition bodyComposition = new BodyComposition();
		
		// Eight bytes are enough for a status frame, which reads up to index 7. A measurement
		// needs sixteen, which is checked separately.
		if (value == null || count < 8) {
			bodyComposition = null;
			return bodyComposition;
		}
		if ((value[0] & 0xff) == 0xcf) {
			bodyComposition.setBackType(0);//0数据 1上盖打开 2称重中 3数据错误
			bodyComposition.setTestTime(DateFormatUtil.getNowDate());
			
			if (count < 16) {
				bodyComposition.setBackType(3);//0数据 1上盖打开 2称重中 3数据错误
				return bodyComposition;
			}
			
			//获取健美等级(高4位)
			int sportsmanLevel = value[1] >> 4;
			bodyComposition.setSportsmanLevel(sportsmanLevel);
			
			//获取分组序号(低4位)
			int groupNumber = value[1] - (sportsmanLevel << 4);
			bodyComposition.setGroupNumber(groupNumber);
			//性别(最高位)
			int sex = value[2] >> 7;
			
			// The shift acts on the signed byte, so a set top bit gives -1, which abs turns into
			// 1. Age then removes that 0x80 bit from the byte's value.
			bodyComposition.setSex(Math.abs(sex));
			
			//获取年龄(低7位)
			int age = ByteHexHelper.byteToInt(value[2] ) - Math.abs(sex) * 0x80;
			bodyComposition.setAge(age);
			//获取身高
			int height = ByteHexHelper.byteToInt(value[3]);
			bodyComposition.setHeight(height);
			
			//获取体重(2字节)
			int weight = ByteHexHelper.byteToInt(value[4]) * 256 + ByteHexHelper.byteToInt(value[5]);
			bodyComposition.setWeight(weight);
			
			//BMI = 体重[kg] / (身高[m] * 身高[m])
			double hight = Double.parseDouble(AnyCheckApplication.getInstance().height);
			// The application height is centimetre text, and parsing throws if it is not a number.
			// Weight is divided by 10, so it is treated as tenths of a kilogram: weight 600 with
			// height "170" gives 60 / (1.7*1.7) ≈ 20.76.
			double high = hight / 100;
			double bmi = weight / 10f / (high * high);
			System.out.println(String.valueOf(bmi) + "--------------bmi----------");
			bodyComposition.setBmi(bmi);
			//获取脂肪率(2字节)
			int fat = ByteHexHelper.byteToInt(value[6]) * 256 + ByteHexHelper.byteToInt(value[7]);
			bodyComposition.setFat(fat);
			
			//获取骨量
			int bone = ByteHexHelper.byteToInt(value[8]);
			bodyComposition.setBone(bone);
			//获取肌肉(2字节)
			int muscle = ByteHexHelper.byteToInt(value[9]) * 256 + ByteHexHelper.byteToInt(value[10]);
			bodyComposition.setMuscle(muscle);
			
			//获取内脏脂肪等级
			int visceralLevel = ByteHexHelper.byteToInt(value[11]);
			bodyComposition.setVisceralFatLevel(visceralLevel) ;
			
			//获取总水分(2字节)
			int moisture = ByteHexHelper.byteToInt(value[12]) * 256 + ByteHexHelper.byteToInt(value[13]);
			bodyComposition.setMoisture(moisture);
			
			//获取基础代谢(2字节)
			int bmr = ByteHexHelper.byteToInt(value[14]) * 256 + ByteHexHelper.byteToInt(value[15]);
			bodyComposition.setBmr(bmr);
		} else if ((value[0] & 0xff) == 0xfd) {
			if ((value[7] & 0xff) == 0x31) {
				bodyComposition.setBackType(1);//0数据 1上盖打开 2称重中 3数据错误
			} else if ((value[7] & 0xff)  == 0x33) {
				bodyComposition.setBackType(2);//0数据 1上盖打开 2称重中 3数据错误
			} else {
				bodyComposition.setBackType(3);//0数据 1上盖打开 2称重中 3数据错误
			}
		} else {
			bodyComposition = null;
		}
		return bodyComposition;
	}
}
