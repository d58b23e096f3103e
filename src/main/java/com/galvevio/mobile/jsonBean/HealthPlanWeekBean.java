/*
 * Reads four text fields from a JSON object. An absent key gives an empty string, while input that
 * is not a JSON object leaves all four null because the exception is swallowed.
 */
package com.galvevio.mobile.jsonBean;

import org.json.JSONObject;

/**
 * 一周计划后台返回Json解析结果
 * 
 */
public class HealthPlanWeekBean {
	public String lastWeekSummary, nextWeekTarget, nextWeekPoint,
			nextWeekProgram;// 上周总结 下周目标 重点内容 具体方案

	public static HealthPlanWeekBean getPlanFromJson(String json) {
		HealthPlanWeekBean result = new HealthPlanWeekBean();
		try {
			JSONObject jo = new JSONObject(json);
			result.lastWeekSummary = jo.optString("lastWeekSummary");
			result.nextWeekTarget = jo.optString("nextWeekTarget");
			result.nextWeekPoint = jo.optString("nextWeekPoint");
			result.nextWeekProgram = jo.optString("nextWeekProgram");
		} catch (Exception e) {
		}
		return result;
	}

}
