package com.galvevio.mobile.bean;

/**
 * One answer to a question, filled by AnswerDetailsParser.
 */
public class AnswerDetails implements AutoType {

	private static final long serialVersionUID = 1L;
	private String responseId;
	private String submitTime;
	private String submitUsername;
	private String role;
	private String memberNo;
	private String doctorNo;
	private String response;

	public void setResponseId(String responseId) {
		this.responseId = responseId;
	}

	public void setSubmitTime(String submitTime) {
		this.submitTime = submitTime;
	}

	public void setSubmitUsername(String submitUsername) {
		this.submitUsername = submitUsername;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setMemberNo(String memberNo) {
		this.memberNo = memberNo;
	}

	public void setDoctorNo(String doctorNo) {
		this.doctorNo = doctorNo;
	}

	public void setResponse(String response) {
		this.response = response;
	}
}
