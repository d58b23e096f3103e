/*
 * Copies an answer's response id, submit time, submitting user, role, member and doctor numbers,
 * and response text from one JSON object into AnswerDetails, all as strings. A setter runs only
 * when its key is present, so missing keys keep whatever default AnswerDetails gives, and absent
 * keys never cause a throw here.
 */
package com.galvevio.mobile.parser;

import com.galvevio.mobile.bean.AnswerDetails;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerDetailsParser extends AbstractParser<AnswerDetails>{


	@Override
	public AnswerDetails parse(JSONObject jsonObject) throws JSONException {
		AnswerDetails details = new AnswerDetails();
        if (jsonObject.has("responseId")) {
        	details.setResponseId(jsonObject.optString("responseId"));
        }
        if (jsonObject.has("submitTime")) {
        	details.setSubmitTime(jsonObject.optString("submitTime"));
        }
        if (jsonObject.has("submitUsername")) {
        	details.setSubmitUsername(jsonObject.optString("submitUsername"));
        }
        if (jsonObject.has("role")) {
        	details.setRole(jsonObject.optString("role"));
        }
        if (jsonObject.has("memberNo")) {
        	details.setMemberNo(jsonObject.optString("memberNo"));
        }
        if (jsonObject.has("doctorNo")) {
        	details.setDoctorNo(jsonObject.optString("doctorNo"));
        }
        if (jsonObject.has("response")) {
        	details.setResponse(jsonObject.optString("response"));
        }
        return details;
	}

}
