/*
 * Builds an AdviceDetails from one JSON object, calling a setter only for keys that are present,
 * so absent keys leave the bean's defaults untouched. result and readed go through
 * StringUtils.parseBoolean, and suggestionId through StringUtils.parseInt, on the string form of
 * each value.
 */
package com.galvevio.mobile.parser;

import com.galvevio.mobile.bean.AdviceDetails;
import com.galvevio.mobile.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AdviceDetailParser<br/>
 */
public class AdviceDetailParser extends AbstractParser<AdviceDetails> {

	@Override
	public AdviceDetails parse(JSONObject jsonObject) throws JSONException {
		AdviceDetails details = new AdviceDetails();
        if (jsonObject.has("result")) {
            details.setResult(StringUtils.parseBoolean(jsonObject.optString("result")));
        }
        if (jsonObject.has("suggestionId")) {
            details.setSuggestionId(StringUtils.parseInt(jsonObject.optString("suggestionId")));
        }
        if (jsonObject.has("submitTime")) {
        	details.setSubmitTime(jsonObject.optString("submitTime"));
        }
        if (jsonObject.has("doctorName")) {
        	details.setDoctorName(jsonObject.optString("doctorName"));
        }
        if (jsonObject.has("role")) {
        	details.setRole(jsonObject.optString("role"));
        }
        if (jsonObject.has("title")) {
        	details.setTitle(jsonObject.optString("title"));
        }
        if (jsonObject.has("readed")) {
        	details.setReaded(StringUtils.parseBoolean(jsonObject.optString("readed")));
        }
        if (jsonObject.has("suggestion")) {
        	details.setSuggestion(jsonObject.optString("suggestion"));
        }
        // The errorCode text fills the suggestion field only when no suggestion key exists, so a
        // reply carrying both keys keeps the real suggestion.
        if (jsonObject.has("errorCode") && !jsonObject.has("suggestion")) {
         	details.setSuggestion(jsonObject.optString("errorCode"));
         }
        return details;
	}

	
}
