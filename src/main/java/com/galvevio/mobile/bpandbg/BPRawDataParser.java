package com.galvevio.mobile.bpandbg;

import java.util.Locale;

/**
 * Reads the blood-pressure records of one user from a BT-BPM memory dump.
 *
 * <p>The bytes given to parseValuesHexData start at dump offset 40 and hold the user's record
 * slots one after another, RECORD_SIZE (10) bytes each:
 *
 * <pre>
 * byte 0  year offset: year = 2000 + header base year + this byte
 * byte 1  month, 1..12
 * byte 2  day, 1..31
 * byte 3  hour, 0..23
 * byte 4  minute, 0..59
 * byte 5  systolic mmHg, high byte
 * byte 6  systolic mmHg, low byte
 * byte 7  diastolic mmHg
 * byte 8  pulse per minute
 * byte 9  flags: bit 0 set = irregular heartbeat (IHB); other bits 0
 * </pre>
 *
 * Example: base year 24 and record 02 0C 01 08 1E 00 80 52 46 00 give 2026-12-01 08:30,
 * 128/82 mmHg, pulse 70, no IHB.
 *
 * <p>How many slots are read comes from the header, for the header's current user: when the
 * user's memory is not full, the first getPersonIndex(user) slots, in order; when it is full,
 * all getMaxRecordByMemType(memType) slots, starting at slot getPersonIndex(user) (the oldest)
 * and wrapping round. Either way the list ends with the newest record. Bytes after the last slot
 * read are ignored.
 */
public class BPRawDataParser {

	/** Bytes per record slot. */
	public static final int RECORD_SIZE = 10;

	private static BPRawDataParser aBPRawDataParser = null;

	private BPRawDataParser() {
	}

	public static BPRawDataParser getInstance() {
		if (aBPRawDataParser == null) {
			aBPRawDataParser = new BPRawDataParser();
		}
		return aBPRawDataParser;
	}

	/**
	 * Record slots per user for a memory type: 1 gives 40, 2 gives 60, 3 gives 100 and 4 gives
	 * 200. Any other type, including 0, gives 0.
	 */
	public static int getMaxRecordByMemType(int memType) {
		switch (memType) {
		case 1:
			return 40;
		case 2:
			return 60;
		case 3:
			return 100;
		case 4:
			return 200;
		default:
			return 0;
		}
	}

	/**
	 * Returns the current user's records, oldest first, with the user number as user ID. Returns
	 * null when header or data is null, the current user is not 0..2, the memory type is unknown,
	 * the person index does not fit the memory, data is shorter than the slots to read, or a read
	 * record has an impossible date or time.
	 */
	public BPValues parseValuesHexData(BPHeader header, byte[] data) {
		if (header == null || data == null) {
			return null;
		}
		int user = header.getCurrentUser();
		if (user < 0 || user >= BPHeader.USER_COUNT) {
			return null;
		}
		int max = getMaxRecordByMemType(header.getMemType());
		if (max == 0) {
			return null;
		}
		boolean full = header.getPersonFull(user);
		int index = header.getPersonIndex(user);
		// A full memory points at a slot (0..max-1); otherwise the index is a count (0..max).
		if (index < 0 || (full ? index >= max : index > max)) {
			return null;
		}
		int count = full ? max : index;
		int first = full ? index : 0;
		// Slots 0..count-1 are read in both cases, as a full memory has count == max.
		if ((long) count * RECORD_SIZE > data.length) {
			return null;
		}
		BPValues values = new BPValues();
		for (int k = 0; k < count; k++) {
			int slot = (first + k) % max;
			BPRecord record = parseRecord(data, slot * RECORD_SIZE, header.getBaseYear());
			if (record == null) {
				return null;
			}
			record.setUserID(String.valueOf(user));
			values.addRecord(record);
		}
		return values;
	}

	/** Reads one slot as laid out in the class comment; null if its date or time is impossible. */
	private static BPRecord parseRecord(byte[] data, int at, int baseYear) {
		int year = 2000 + baseYear + (data[at] & 0xff);
		int month = data[at + 1] & 0xff;
		int day = data[at + 2] & 0xff;
		int hour = data[at + 3] & 0xff;
		int minute = data[at + 4] & 0xff;
		if (month < 1 || month > 12 || day < 1 || day > 31 || hour > 23 || minute > 59) {
			return null;
		}
		BPRecord record = new BPRecord();
		record.setDate(String.format(Locale.US, "%04d%02d%02d", year, month, day));
		record.setTime(String.format(Locale.US, "%02d:%02d", hour, minute));
		record.setSystolic(((data[at + 5] & 0xff) << 8) | (data[at + 6] & 0xff));
		record.setDiastolic(data[at + 7] & 0xff);
		record.setPulse(data[at + 8] & 0xff);
		record.setIHB((data[at + 9] & 0x01) != 0 ? BPRecord.HAS_IHB
				: BPRecord.NO_IHB_OR_NO_IHB_FUNCTION);
		return record;
	}
}
