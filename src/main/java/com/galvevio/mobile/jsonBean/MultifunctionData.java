/*
 * Holds one record for the multifunction test room page as three strings (the data value, its type
 * and the test time), each with a plain getter and setter.
 */
package com.galvevio.mobile.jsonBean;

/**
 * 多功能检测室的页面的实体类
 */
public class MultifunctionData {
	
	private String mulData;
	private String type;
	private String testTime;

	public String getMulData() {
		return mulData;
	}

	public void setMulData(String mulData) {
		this.mulData = mulData;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTestTime() {
		return testTime;
	}

	public void setTestTime(String testTime) {
		this.testTime = testTime;
	}

}
