/*
 * Holds one blood-pressure reading and orders readings in time by a numeric key built from the
 * date and time strings.
 */
package com.galvevio.mobile.bpandbg;

public class BPRecord implements Comparable<BPRecord> {
	
	@Override
	public int compareTo(BPRecord brR) {
		// The sign of the long difference is returned, so the difference is never cut down to an
		// int. A record missing its date or time has key -1 and sorts before any parsed key.
		long diff=getSeed() - brR.getSeed();
		return Long.signum(diff);
	}
	
	public static final int NO_IHB_OR_NO_IHB_FUNCTION = 0;
	public static final int HAS_IHB = 1;
	
	private String sDate, 
				   sTime,
				   sMemo,
				   sUserID;
	private int iPulse,iIHB=NO_IHB_OR_NO_IHB_FUNCTION;
	private int fSystolic, fDiastolic;// 血压值
	
	public long getSeed(){
		if(sDate==null || sTime==null)	return -1;
		// Drops the first two date characters and takes time characters 0-1 and 3-4. For example,
		// date 20150307 and time 08:30 give 1503070830. Any non-digit left in the result makes
		// parseLong throw.
		return Long.parseLong(sDate.substring(2)+sTime.substring(0,2)+sTime.substring(3,5));
	}
	
	public String getUserID() {
		return sUserID;
	}

	public void setUserID(String userID) {
		sUserID = userID;
	}
	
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
	
	public int getSystolic() {
		return fSystolic;
	}

	public void setSystolic(int sys) {
		fSystolic = sys;
	}

	public int getDiastolic() {
		return fDiastolic;
	}

	public void setDiastolic(int dias) {
		fDiastolic = dias;
	}
	
	public int getPulse() {
		return iPulse;
	}

	public void setPulse(int pulse) {
		iPulse = pulse;
	}
	
	public void setMemo(String memo) {
		sMemo = memo;
	}

	public String getMemo() {
		return sMemo;
	}
	
	public void setIHB(int iYesNo) {
		iIHB = iYesNo;
	}

    public int getIHB() {
		return iIHB;
	}
}
