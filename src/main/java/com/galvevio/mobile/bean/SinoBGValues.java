package com.galvevio.mobile.bean;

/**
 * One reading from the SINOCARE glucometer. The value is in tenths of a mmol/L, so 56 is 5.6.
 */
public class SinoBGValues {

	private String testTime;
	private int value;

	public void setTestTime(String testTime) {
		this.testTime = testTime;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
