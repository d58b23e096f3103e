/*
 * Carries one blood-oxygen reading as strings: oxygen, pulse, PI, test time and wave data. Plain
 * getters and setters store and return these values without any parsing or checks.
 */
package com.galvevio.mobile.bean;

public class BloodOxygen {

	private String oxygen;
	private String pulse;
	private String PI;
	private String testTime;
	/**
	 * 夹氧测量数据
	 */
	private String waveData;
	public String getOxygen() {
		return oxygen;
	}
	public void setOxygen(String oxygen) {
		this.oxygen = oxygen;
	}
	public String getPulse() {
		return pulse;
	}
	public void setPulse(String pulse) {
		this.pulse = pulse;
	}
	public String getPI() {
		return PI;
	}
	public void setPI(String pI) {
		PI = pI;
	}
	public String getTestTime() {
		return testTime;
	}
	public void setTestTime(String testTime) {
		this.testTime = testTime;
	}
	public String getWaveData() {
		return waveData;
	}
	public void setWaveData(String waveData) {
		this.waveData = waveData;
	}
	
	
}
