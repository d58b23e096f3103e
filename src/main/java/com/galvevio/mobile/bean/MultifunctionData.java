/*
 * Holds one combined-measurement record as three strings (type, test time and data), set and read
 * through plain accessors with no parsing.
 */
package com.galvevio.mobile.bean;

/**
 * 综合测量类
 * 
 *
 */
public class MultifunctionData{
	/**
	 * 脉搏
	 */
	private String type;
	
	private String testTime;
	/**
	 * 综合测量数据
	 */
	private String mulData;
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
