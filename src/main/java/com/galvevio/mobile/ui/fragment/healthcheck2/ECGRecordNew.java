package com.galvevio.mobile.ui.fragment.healthcheck2;

import java.util.ArrayList;
import java.util.List;

/**
 * One stretch of ECG samples, as the waveform controls queue them for drawing.
 */
public class ECGRecordNew {

	private List<Integer> data = new ArrayList<Integer>();

	public List<Integer> getData() {
		return data;
	}

	/** Keeps a copy, so the caller may reuse its list. */
	public void setData(List<Integer> data) {
		this.data = new ArrayList<Integer>(data);
	}
}
