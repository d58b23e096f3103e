/*
 * Parses a bare JSON array into optionCode/answer pairs. Errors are swallowed, so a malformed
 * element stops parsing but keeps the pairs read before it, and non-array input yields an empty
 * list.
 */
package com.galvevio.mobile.jsonBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 模块意见Json格式解析Bean包含解析方法
 * 
 * 
 */
public class HealthAnswerBean {
	public List<HealthAnswer> healthAnswerDatas = new ArrayList<HealthAnswer>();

	public static HealthAnswerBean getHealthAnswerListFromJson(String json) {
		HealthAnswerBean result = new HealthAnswerBean();
		try {
			JSONArray arr = new JSONArray(json);
			for (int i = 0; i < arr.length(); i++) {
				// A non-object element fails this cast; the broad catch below absorbs it.
				JSONObject jo = (JSONObject) arr.get(i);
				HealthAnswer bean = new HealthAnswer();
				bean.optionCode = jo.optString("optionCode");
				bean.answer = jo.optString("answer");
				result.healthAnswerDatas.add(bean);
			}
		} catch (Exception e) {
		}
		return result;
	}

	public static class HealthAnswer implements Serializable {
		public String optionCode, answer;

	}

}
