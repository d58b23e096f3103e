/*
 * Holds one blood-oxygen reading as five strings: oxygen value, wave value, PR, PI and creation
 * time. Plain accessors store and return the values exactly as given, with no parsing.
 */
package com.galvevio.mobile.bean;

public class XueYang {

	private String oxygenValue;
	private String oxygenWaveValue;
	private String prValue;
	private String piValue;
	private String createTime;
	public String getOxygenValue() {
		return oxygenValue;
	}
	public void setOxygenValue(String oxygenValue) {
		this.oxygenValue = oxygenValue;
	}
	public String getOxygenWaveValue() {
		return oxygenWaveValue;
	}
	public void setOxygenWaveValue(String oxygenWaveValue) {
		this.oxygenWaveValue = oxygenWaveValue;
	}
	public String getPrValue() {
		return prValue;
	}
	public void setPrValue(String prValue) {
		this.prValue = prValue;
	}
	public String getPiValue() {
		return piValue;
	}
	public void setPiValue(String piValue) {
		this.piValue = piValue;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	/**
	 * Prints all five fields in declaration order; an unset field appears as null.
	 */
	@Override
	public String toString() {
		return "XueYang [oxygenValue=" + oxygenValue + ", oxygenWaveValue=" + oxygenWaveValue + ", prValue=" + prValue
				+ ", piValue=" + piValue + ", createTime=" + createTime + "]";
	}
	
	
}
