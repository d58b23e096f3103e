package com.galvevio.mobile.bean;

/**
 * A question, filled by QuestionParser.
 */
public class Question implements AutoType {

	private static final long serialVersionUID = 1L;
	private boolean result;
	private int questionId;
	private String question;
	private int responseCount;
	private String submitTime;
	private String submitUsername;
	private String responses;

	public void setResult(boolean result) {
		this.result = result;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public void setResponseCount(int responseCount) {
		this.responseCount = responseCount;
	}

	public void setSubmitTime(String submitTime) {
		this.submitTime = submitTime;
	}

	public void setSubmitUsername(String submitUsername) {
		this.submitUsername = submitUsername;
	}

	public void setResponses(String responses) {
		this.responses = responses;
	}
}
