/*
 * Collects BPRecord objects in an ArrayList next to status and type integers, and sortRecordList
 * orders them by each record's date-time key. getRecordList returns the field itself, so a
 * caller's edits change this object.
 */
package com.galvevio.mobile.bpandbg;

import java.util.ArrayList;
import java.util.Collections;

public class BPValues {

	private int iStatus;
	private int iType;
	private ArrayList<BPRecord> aRecordList;
	
	public BPValues(){
		aRecordList = new ArrayList<BPRecord>();
	}
	
	public ArrayList<BPRecord> getRecordList() {
		return aRecordList;
	}
	
	public void setStatus(int iSta) {
		iStatus = iSta;
	}

	public int getStatus() {
		return iStatus;
	}

	public void setType(int iTyp) {
		iType = iTyp;
	}

	public int getType() {
		return iType;
	}
	
	public void addRecord(BPRecord R) {
		aRecordList.add(R);
	}
	
	public void sortRecordList() {
		Collections.sort(aRecordList);
	}
}
