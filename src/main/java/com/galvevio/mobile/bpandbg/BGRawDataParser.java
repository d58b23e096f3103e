package com.galvevio.mobile.bpandbg;

import java.util.Locale;

/**
 * Reads the blood-glucose records from a BT-BGM memory dump.
 *
 * <p>The bytes given to parseValuesHexData start at dump offset 40 and hold BGHeader.getRecords()
 * records, oldest first, RECORD_SIZE (6) bytes each:
 *
 * <pre>
 * byte 0  bit 7: meal flag, 0 = before meal, 1 = after meal; bits 6..0: year - 2000
 * byte 1  bits 7..4: month, 1..12; bits 3..0: value in mg/dL, high 4 bits
 * byte 2  day, 1..31
 * byte 3  hour, 0..23
 * byte 4  minute, 0..59
 * byte 5  value in mg/dL, low 8 bits (value = (byte 1 &amp; 0x0F) * 256 + byte 5, 0..4095)
 * </pre>
 *
 * Example: 1A C0 01 07 0F 6E is 2026-12-01 07:15, 110 mg/dL, before meal.
 *
 * <p>Values are always in mg/dL; the header's unit (the meter's display unit) is copied to each
 * record.
 */
public class BGRawDataParser {

	/** Bytes per record. */
	public static final int RECORD_SIZE = 6;

	private static BGRawDataParser aBGRawDataParser = null;

	private BGRawDataParser() {
	}

	public static BGRawDataParser getInstance() {
		if (aBGRawDataParser == null) {
			aBGRawDataParser = new BGRawDataParser();
		}
		return aBGRawDataParser;
	}

	/**
	 * Returns header.getRecords() records in the order stored. Returns null when header or data
	 * is null, the record count is negative, data is shorter than the records, or a record has an
	 * impossible date or time. Bytes after the last record are ignored.
	 */
	public BGValues parseValuesHexData(BGHeader header, byte[] data) {
		if (header == null || data == null) {
			return null;
		}
		int count = header.getRecords();
		if (count < 0 || (long) count * RECORD_SIZE > data.length) {
			return null;
		}
		BGValues values = new BGValues();
		for (int k = 0; k < count; k++) {
			BGRecord record = parseRecord(data, k * RECORD_SIZE);
			if (record == null) {
				return null;
			}
			record.setUnit(header.getUnit());
			values.addRecord(record);
		}
		return values;
	}

	/** Reads one record as laid out in the class comment; null if its date or time is impossible. */
	private static BGRecord parseRecord(byte[] data, int at) {
		int b0 = data[at] & 0xff;
		int b1 = data[at + 1] & 0xff;
		int year = 2000 + (b0 & 0x7f);
		int month = b1 >>> 4;
		int day = data[at + 2] & 0xff;
		int hour = data[at + 3] & 0xff;
		int minute = data[at + 4] & 0xff;
		if (month < 1 || month > 12 || day < 1 || day > 31 || hour > 23 || minute > 59) {
			return null;
		}
		BGRecord record = new BGRecord();
		record.setDate(String.format(Locale.US, "%04d%02d%02d", year, month, day));
		record.setTime(String.format(Locale.US, "%02d:%02d", hour, minute));
		record.setMGDL(((b1 & 0x0f) << 8) | (data[at + 5] & 0xff));
		record.setACPC((b0 & 0x80) != 0 ? BGRecord.AFTER_MEAL : BGRecord.BEFORE_MEAL);
		return record;
	}
}
