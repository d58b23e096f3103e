/*
 * Maps one question JSON object onto a Question bean, copying each key only when it is present, so
 * absent keys leave the bean's defaults.
 */
package com.galvevio.mobile.parser;

import com.galvevio.mobile.bean.Question;
import com.galvevio.mobile.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionParser extends AbstractParser<Question> {
	
	@Override
	public Question parse(JSONObject json) throws JSONException {
		
		Question question = new Question();
		if(json.has("result")){
			String result = json.optString("result");
			boolean B_result = StringUtils.parseBoolean(result);
			question.setResult(B_result);
		}
		// questionId and responseCount go through StringUtils.parseInt; the other fields are
		// stored as text.
		if(json.has("questionId")){
			String questionId =  json.optString("questionId");
			int Q_questionId =StringUtils.parseInt(questionId);
			question.setQuestionId(Q_questionId);
		}
		if(json.has("question")){
			String mquestion =  json.optString("question");
			question.setQuestion(mquestion);
		}
		if(json.has("responseCount")){
			String responseCount =  json.optString("responseCount");
			int R_responseCount = StringUtils.parseInt(responseCount);
			question.setResponseCount(R_responseCount);
		}
		if(json.has("submitTime")){
			String submitTime =  json.optString("submitTime");
			question.setSubmitTime(submitTime);
		}
		if(json.has("submitUsername")){
			String submitUsername =  json.optString("submitUsername");
			question.setSubmitUsername(submitUsername);
		}
		// responses is stored as text, because optString turns a nested array or object into its
		// JSON string. Any nesting has to be parsed by whoever reads it.
		if(json.has("responses")){
			String responses = json.optString("responses");
			question.setResponses(responses);
		}
		
		
		
		return question;
	}
	
}
