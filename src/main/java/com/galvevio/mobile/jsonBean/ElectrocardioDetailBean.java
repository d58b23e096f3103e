/*
 * Holds an ECG value string and a heart rate, as public fields with matching getters and setters.
 */
package com.galvevio.mobile.jsonBean;

public class ElectrocardioDetailBean {

	public String ecgValue;
	public int heartRate;
	public int getHeartRate(){
		return heartRate;
	}
	public void setHeartRate(int heartRate){
		this.heartRate = heartRate;
	}
	public String getEcgValue(){
		return ecgValue;
	}
	public void setEcgValue(String ecgValue){
		this.ecgValue = ecgValue;
	}
	
}
