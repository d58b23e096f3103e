package com.galvevio.mobile.bean;

/**
 * One ECG packet or recording as the ECG parsers fill it. The text fields hold the raw hex
 * characters taken from the device data (for example an HR of "48" is 72 beats per minute); data
 * holds the decoded samples.
 */
public class ECGRecord {

	/** Heart rate, hex text. */
	private String HR;
	/** State flag, hex text; the screens read its third character. */
	private String flag;
	private String testTime;
	/** The sample section as hex text. */
	private String cutStr;
	/** Samples decoded from cutStr. */
	private int[] data;
	/** Analysis result code, hex text. */
	private String result;
	/** Gain code, hex text. */
	private String gain;

	public String getHR() {
		return HR;
	}

	/**
	 * The parameter's case differs from the field's, so HR is assigned without this.
	 */
	public void setHR(String hR) {
		HR = hR;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getTestTime() {
		return testTime;
	}

	public void setTestTime(String testTime) {
		this.testTime = testTime;
	}

	public String getCutStr() {
		return cutStr;
	}

	public void setCutStr(String cutStr) {
		this.cutStr = cutStr;
	}

	/** Returns the array itself, not a copy. */
	public int[] getData() {
		return data;
	}

	/** Keeps the array itself, not a copy. */
	public void setData(int[] data) {
		this.data = data;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getGain() {
		return gain;
	}

	public void setGain(String gain) {
		this.gain = gain;
	}
}
