package com.galvevio.mobile.bean;

/**
 * A doctor's suggestion, filled by AdviceDetailParser.
 */
public class AdviceDetails implements AutoType {

	private static final long serialVersionUID = 1L;
	private boolean result;
	private int suggestionId;
	private String submitTime;
	private String doctorName;
	private String role;
	private String title;
	private boolean readed;
	private String suggestion;

	public void setResult(boolean result) {
		this.result = result;
	}

	public void setSuggestionId(int suggestionId) {
		this.suggestionId = suggestionId;
	}

	public void setSubmitTime(String submitTime) {
		this.submitTime = submitTime;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
	}

	public void setSuggestion(String suggestion) {
		this.suggestion = suggestion;
	}
}
