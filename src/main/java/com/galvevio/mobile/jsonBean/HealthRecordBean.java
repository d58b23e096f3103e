/*
 * Parses a paged JSON object of health measurement records into paging counters and a list of
 * HealthBean. Each element of "content" fills one HealthBean with every measurement kind, so a
 * record uses only the fields its type carries and the rest keep opt defaults. addJsonData appends
 * a further page to an existing bean. Exceptions are swallowed, keeping the paging fields and
 * entries read before the failure.
 */
package com.galvevio.mobile.jsonBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 健康档案写入的Json格式解析Bean包含解析方法
 * 
 */
public class HealthRecordBean {
	public int pageSize;

	public int nextPage;

	public int prevPage;

	public int currentPage;

	public int count;

	public int pageNum;
	public List<HealthBean> healthDatas = new ArrayList<HealthBean>();

	public static HealthRecordBean getXueyaResultFromJson(String json) {
		HealthRecordBean result = new HealthRecordBean();
		try {
			JSONObject jo = new JSONObject(json);
			result.pageSize = jo.optInt("pageSize");
			result.nextPage = jo.optInt("nextPage");
			result.prevPage = jo.optInt("prevPage");
			result.currentPage = jo.optInt("currentPage");
			result.count = jo.optInt("count");
			result.pageNum = jo.optInt("pageNum");
			// A missing "content" key yields null here, and the loop's exception leaves the list
			// empty.
			JSONArray array = jo.optJSONArray("content");
			for (int i = 0; i < array.length(); i++) {
				{
					JSONObject healthObject = array.getJSONObject(i);
					HealthBean bean = new HealthBean();
					bean.entityId = healthObject.optInt("entityId");
					bean.createTime = healthObject.optString("createTime");
					bean.result = healthObject.optString("result");
					bean.riskLevel = healthObject.optString("riskLevel");
					bean.pulse = healthObject.optInt("pulse");
					bean.sbp = healthObject.optInt("sbp");
					bean.dbp = healthObject.optInt("dbp");
					// The JSON keys "averagePluse" and "averageOxygen" fill Oxy_pulse and oxy.
					bean.Oxy_pulse = healthObject.optInt("averagePluse");
					bean.oxy = healthObject.optInt("averageOxygen");
					bean.duration = healthObject.optInt("duration");
					// optDouble returns NaN for an absent key, so temperature, sugar, multivalue,
					// height, weight and bmi are NaN, not 0, when a record lacks them; test them
					// with Double.isNaN.
					bean.temperature = healthObject.optDouble("temperature");
					bean.temperatureUnit = healthObject
							.optString("temperatureUnit");
					bean.sugarUnit = healthObject.optString("sugarUnit");
					bean.sugarType = healthObject.optString("sugarType");
					bean.sugar = healthObject.optDouble("sugar");
					// The generic "value" and "unit" keys fill multivalue and multiunit.
					bean.multivalue = healthObject.optDouble("value");
					bean.multiunit = healthObject.optString("unit");
					bean.weightUnit = healthObject.optString("weightUnit");
					bean.heightUnit = healthObject.optString("heightUnit");
					bean.height = healthObject.optDouble("height");
					bean.weight = healthObject.optDouble("weight");
					bean.bmi = healthObject.optDouble("bmi");
					result.healthDatas.add(bean);
				}
			}

		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 添加加载更多数据方法
	 * 
	 * @param json
	 * @param healthRecord
	 * @return
	 */
	public static HealthRecordBean addJsonData(String json,
			HealthRecordBean healthRecord) {
		HealthRecordBean healthRecord_current = HealthRecordBean
				.getXueyaResultFromJson(json);
		// Adds the new page after the loaded entries, so 20 plus 10 gives 30. The receiver's
		// paging fields keep their previous values, and a parse that fails before any entry adds
		// nothing.
		healthRecord.healthDatas.addAll(healthRecord_current.healthDatas);

		return healthRecord;
	}

	@Override
	public String toString() {
		return "HealthRecordBean [pageSize=" + pageSize + ", nextPage="
				+ nextPage + ", prevPage=" + prevPage + ", currentPage="
				+ currentPage + ", count=" + count + ", pageNum=" + pageNum
				+ ", healthDatas个数=" + healthDatas.size() + "]";
	}

	/**
	 * 血压测量数据存储实体类
	 * 
	 */
	public static class HealthBean {

		/**
		 * optInt gives 0 for absent keys, so 0 in these fields may mean the value was missing.
		 */
		public int entityId, pulse, duration, sbp, dbp, oxy, Oxy_pulse;

		public String createTime, result, riskLevel;

		public double temperature;// temperature    
		public String temperatureUnit;// temperatureUnit
		
		public String multiunit;// multiunit
		//血尿酸 尿蛋白
		public double multivalue;//多用途test
		//尿糖
		public String sugarUnit, sugarType;// sugarUnit sugarType
		public double sugar;// sugar
		//体重 身高 B超
		public String weightUnit, heightUnit;// weightUnit heightUnit
		public double height, weight, bmi;// height weight bmi

		@Override
		public String toString() {
			// Leaves out oxy, Oxy_pulse, duration, multivalue and multiunit.
			return "HealthBean [entityId=" + entityId + ", createTime="
					+ createTime + ", result=" + result + ", riskLevel="
					+ riskLevel + ", pulse=" + pulse + ", sbp=" + sbp
					+ ", dbp=" + dbp + ", temperatureUnit=" + temperatureUnit
					+ ", temperature=" + temperature + ", sugarUnit="
					+ sugarUnit + ", sugarType=" + sugarType+ ", sugar="
					+ sugar + ", weightUnit=" + weightUnit + ", heightUnit="
					+ heightUnit+ ", height=" + height
					+ ", weight=" + weight + ", bmi=" + bmi + "]";
		}

	}

}
