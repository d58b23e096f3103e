package com.galvevio.mobile.bpandbg;

/**
 * Header of a BT-BGM memory dump, as decoded by HeadDataParser: the number of records that
 * follow, the meter's write offset, and its display unit.
 */
public class BGHeader {

	/** Unit flag 0: the meter displays mmol/L. */
	public static final int UNIT_MMOL = 0;
	/** Unit flag 1: the meter displays mg/dL. */
	public static final int UNIT_MGDL = 1;

	private int records;
	/** The meter's write position, kept as sent; the parser does not use it. */
	private int offsets;
	private int unit;

	/** Number of 6-byte records following the 40-byte dump head. */
	public int getRecords() {
		return records;
	}

	public void setRecords(int records) {
		this.records = records;
	}

	public void setOffsets(int offsets) {
		this.offsets = offsets;
	}

	/**
	 * The meter's display unit, UNIT_MMOL or UNIT_MGDL. Records always carry mg/dL whatever the
	 * unit.
	 */
	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}
}
