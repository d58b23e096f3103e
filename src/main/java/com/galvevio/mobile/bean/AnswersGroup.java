package com.galvevio.mobile.bean;

/**
 * A question with its page of answers, filled by AnswersGroupParser.
 */
public class AnswersGroup<T extends AutoType> extends Group<T> {

	private static final long serialVersionUID = 1L;
	private String questionId;
	private String question;
	private int responseCount;
	private String submitTime;
	private String submitUsername;

	public void setQuestionId(String questionId) {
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
}
