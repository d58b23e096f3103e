package com.galvevio.mobile.bpandbg;

/**
 * One blood-glucose reading from a BT-BGM memory dump. The value is kept in mg/dL; getMMOL
 * converts it. Date is "yyyyMMdd" and time "HH:mm", as in BPRecord.
 */
public class BGRecord {

	/** getACPC value for a reading taken before a meal. */
	public static final int BEFORE_MEAL = 1;
	/** getACPC value for a reading taken after a meal. */
	public static final int AFTER_MEAL = 2;

	private String sDate;
	private String sTime;
	private int iMGDL;
	private int iACPC;
	private int iUnit;

	public String getDate() {
		return sDate;
	}

	public void setDate(String date) {
		sDate = date;
	}

	public String getTime() {
		return sTime;
	}

	public void setTime(String time) {
		sTime = time;
	}

	public int getMGDL() {
		return iMGDL;
	}

	public void setMGDL(int mgdl) {
		iMGDL = mgdl;
	}

	/**
	 * mg/dL divided by 18, rounded half up to one decimal: 110 mg/dL gives 6.1.
	 */
	public double getMMOL() {
		return Math.round(iMGDL * 10 / 18.0) / 10.0;
	}

	/** BEFORE_MEAL (1) or AFTER_MEAL (2). */
	public int getACPC() {
		return iACPC;
	}

	public void setACPC(int acpc) {
		iACPC = acpc;
	}

	/** The meter's display unit from BGHeader.getUnit; the value itself is always mg/dL. */
	public int getUnit() {
		return iUnit;
	}

	public void setUnit(int unit) {
		iUnit = unit;
	}
}
