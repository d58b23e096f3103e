/*
 * Holds one temperature reading with its test and creation times, unit and two int fields. It
 * implements AutoType so it can sit in a Group. The unit starts as ℃ and changes only through
 * setTemperatureUnit; numbers default to 0 and strings to null.
 */
package com.galvevio.mobile.bean;

public class BodyTemperature implements AutoType {
	private static final long serialVersionUID = 1L;
	/**
	 * 模块类型0或1
	 */
	private int backType;
	/**
	 * 模块类型3个字符长度
	 */
	private int value;
	/**
	 * 测试时间
	 */
	private String testTime;
	/**
	 * 温度单位
	 */
	private String temperatureUnit = "℃";
	/**
	 * 温度值
	 */
	private float temperature;
	/**
	 * 创建时间
	 */
	private String createTime;

	public int getBackType() {
		return backType;
	}

	public void setBackType(int backType) {
		this.backType = backType;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public String getTestTime() {
		return testTime;
	}

	public void setTestTime(String testTime) {
		this.testTime = testTime;
	}

	public String getTemperatureUnit() {
		return temperatureUnit;
	}

	public void setTemperatureUnit(String temperatureUnit) {
		this.temperatureUnit = temperatureUnit;
	}

	public float getTemperature() {
		return temperature;
	}

	public void setTemperature(float temperature) {
		this.temperature = temperature;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * Lists all six fields in declaration order. The float goes through string concatenation, so
	 * 36.5f shows as 36.5.
	 */
	@Override
	public String toString() {
		return "BodyTemperature [backType=" + backType + ", value=" + value + ", testTime="
				+ testTime + ", temperatureUnit=" + temperatureUnit + ", temperature=" + temperature
				+ ", createTime=" + createTime + "]";
	}

}
