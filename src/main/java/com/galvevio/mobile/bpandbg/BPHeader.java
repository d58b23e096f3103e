package com.galvevio.mobile.bpandbg;

/**
 * Header of a BT-BPM memory dump, as decoded by HeadDataParser: the base year the record years
 * count from, the user the records belong to, each user's record index and memory-full flag, and
 * the memory type that fixes how many records a user can hold.
 */
public class BPHeader {

	/** Users 0, 1 and 2. */
	public static final int USER_COUNT = 3;

	private int baseYear;
	private int currentUser;
	private final int[] personIndex = new int[USER_COUNT];
	private final boolean[] personFull = new boolean[USER_COUNT];
	private int memType;

	/** Years after 2000; a record's year is 2000 + base year + the record's year offset. */
	public int getBaseYear() {
		return baseYear;
	}

	public void setBaseYear(int baseYear) {
		this.baseYear = baseYear;
	}

	/** The user (0, 1 or 2) whose records follow the header. */
	public int getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(int currentUser) {
		this.currentUser = currentUser;
	}

	/**
	 * For a user whose memory is not full, the number of records stored; for a full user, the
	 * slot the next record will overwrite, which holds the oldest record. A user outside 0..2
	 * gives 0.
	 */
	public int getPersonIndex(int user) {
		return isUser(user) ? personIndex[user] : 0;
	}

	/** A user outside 0..2 is ignored. */
	public void setPersonIndex(int user, int index) {
		if (isUser(user)) {
			personIndex[user] = index;
		}
	}

	/** Whether every record slot of the user is in use. A user outside 0..2 gives false. */
	public boolean getPersonFull(int user) {
		return isUser(user) && personFull[user];
	}

	/** A user outside 0..2 is ignored. */
	public void setPersonFull(int user, boolean full) {
		if (isUser(user)) {
			personFull[user] = full;
		}
	}

	/** See BPRawDataParser.getMaxRecordByMemType; 0 means the header is not valid. */
	public int getMemType() {
		return memType;
	}

	public void setMemType(int memType) {
		this.memType = memType;
	}

	private static boolean isUser(int user) {
		return user >= 0 && user < USER_COUNT;
	}
}
