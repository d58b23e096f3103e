package com.galvevio.mobile.bpandbg;

import java.util.ArrayList;
import java.util.List;

/**
 * The records of one BT-BGM memory dump, oldest first, so the last one is the newest reading.
 */
public class BGValues {

	private final List<BGRecord> aRecordList = new ArrayList<BGRecord>();

	/**
	 * Returns the held list itself, so changes made by the caller change this object.
	 */
	public List<BGRecord> getRecordList() {
		return aRecordList;
	}

	public void addRecord(BGRecord record) {
		aRecordList.add(record);
	}
}
