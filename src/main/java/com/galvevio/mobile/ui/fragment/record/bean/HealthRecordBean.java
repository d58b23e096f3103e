/*
 * Turns health-record JSON into a HealthRecordBean holding paging numbers and a list of HealthBean
 * rows. One parser reads a bare array of ECG and oxygen-style entries in the given order. The
 * other reads a paged object, reverses its "content" array and fills the measurement fields.
 * addJsonData reuses the paged parser to append a further page onto an existing bean. Fields that
 * a parser does not read keep their Java defaults (0, 0.0, null).
 */
package com.galvevio.mobile.ui.fragment.record.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *数据来源健康记录的JSON数据
 *
 */
public class HealthRecordBean {
	/**
	 * 每页条数
	 */
	public int pageSize;
	/**
	 * 下一页
	 */
	public int nextPage;
	/**
	 * 上一页
	 */
	public int prevPage;
	/**
	 * 当前页
	 */
	public int currentPage;
	/**
	 * 总条数
	 */
	public int count;
	/**
	 * 总页数
	 */
	public int pageNum;
	/**
	 * 数据信息
	 */
	public List<HealthBean> healthDatas = new ArrayList<HealthRecordBean.HealthBean>();
	
	/**
	 * 心电、二环、三合一数据
	 */
	public static HealthRecordBean getEcgResultFromJson(String jsonData) {
		HealthRecordBean result = new HealthRecordBean();
		result.healthDatas.clear();
		// The input must be a top-level JSON array. A JSONException stops the loop, but the
		// entries already added are kept, so the caller can receive a partial list. Missing int
		// keys read as 0 and missing string keys read as "".
		try {
			JSONArray json = new JSONArray(jsonData);
			for (int i = 0; i < json.length(); i++) {
				JSONObject o = (JSONObject) json.get(i);
				HealthBean healthBean = new HealthBean();
				healthBean.entityId = o.optInt("entityId");
				healthBean.createTime = o.optString("createTime");
				healthBean.result = o.optString("result");// 评述
				healthBean.riskLevel = o.optString("riskLevel");
				healthBean.createTime = o.optString("createTime");
				healthBean.evgValue = o.optString("evgValue");
				healthBean.heartRate = o.optInt("heartRate");
				healthBean.oxygenValue = o.optString("oxygenValue");
				healthBean.pulseValue = o.optString("pulseValue");
				healthBean.averagePluse = o.optInt("averagePluse");
				healthBean.averageOxygen = o.optInt("averageOxygen");
				result.healthDatas.add(healthBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 获取血压、血糖、体温、体重、身高、bmi、步数数据，按倒序读取
	 */
	public static HealthRecordBean getXueyaResultFromJson(String jsonData){
		HealthRecordBean result = new HealthRecordBean();
		// The paging fields are read first. If "content" is absent, optJSONArray returns null and
		// length() then throws; the exception is swallowed. The bean therefore keeps its paging
		// numbers with an empty or partial list.
		try {
			JSONObject json = new JSONObject(jsonData);
			result.pageSize = json.optInt("pageSize");
			result.nextPage = json.optInt("nextPage");
			result.prevPage = json.optInt("prevPage");
			result.currentPage = json.optInt("currentPage");
			result.count = json.optInt("count");
			result.pageNum = json.optInt("pageNum");
			JSONArray array = json.optJSONArray("content");
			// Iterating from the last index down stores rows in reverse order: a content array [A,
			// B, C] becomes healthDatas [C, B, A].
			for(int i=array.length()-1;i>=0;i--){
				JSONObject o = array.getJSONObject(i);
				HealthBean healthBean = new HealthBean();
				healthBean.entityId = o.optInt("entityId");
				healthBean.createTime = o.optString("createTime");
				healthBean.result = o.optString("result");//评述
				healthBean.riskLevel = o.optString("riskLevel");
				healthBean.pulse = o.optInt("pulse");
				healthBean.sbp = o.optInt("sbp");
				healthBean.dbp = o.optInt("dbp");
				// Missing double keys read as NaN through optDouble, while missing int keys read
				// as 0.
				healthBean.temperature = o.optDouble("temperature");//体温
				healthBean.temperatureUnit = o.optString("temperatureUnit");
				healthBean.value = o.optDouble("value");//血糖
				healthBean.unit = o.optString("unit");
				healthBean.sugarUnit = o.optString("sugarUnit");
				healthBean.sugarType = o.optString("sugarType");
				healthBean.sugar = o.optDouble("sugar");
				healthBean.weightUnit = o.optString("weightUnit");//体重
				healthBean.heightUnit = o.optString("heightUnit");//身高
				healthBean.height = o.optDouble("height");
				healthBean.weight = o.optDouble("weight");
				healthBean.bmi = o.optDouble("bmi");
				healthBean.duration = o.optInt("duration");//运动
				healthBean.distance = o.optDouble("distance");
				healthBean.calories = o.optInt("calories");
				healthBean.stepCount = o.optInt("stepCount");
				result.healthDatas.add(healthBean);
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	
	/**
	 * Parses jsonData as a paged response and appends its reversed rows to the end of
	 * healthRecord's list. It changes and returns that same object, and the paging fields of
	 * healthRecord are not updated from the new page. For example, existing rows [C, B, A] plus a
	 * page [D, E] give [C, B, A, E, D].
	 */
	public static HealthRecordBean addJsonData(String jsonData,HealthRecordBean healthRecord){
		
		HealthRecordBean healthRecord_current = getXueyaResultFromJson(jsonData);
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
	 * One measurement row. Which fields are meaningful depends on the parser that produced it, and
	 * toString prints only the general, blood-pressure, temperature, sugar and body-size fields.
	 */
	public  static class HealthBean{
		/**健康记录的子纪录id*/
		public int entityId;
		/**创建日期*/
		public String  createTime;
		/**评述*/
		public String result;
		/**风险程度*/
		public String  riskLevel;
		/**脉率*/
		public int  pulse;
		/**高压*/
		public int  sbp;
		/**低压*/
		public int  dbp;
		/**体温单位*/
		public String  temperatureUnit;
		/**体温*/
		public double  temperature;
		/**尿酸、总胆固醇的值*/
		public double value;
		/**尿酸、总胆固醇的单位*/
		public String unit;
		/**血糖单位*/
		public String sugarUnit;
		/**血糖类型*/
		public String sugarType;
		/**血糖*/
		public double sugar;
		/**体重单位*/
		public String weightUnit;
		/**身高单位*/
		public String heightUnit;
		/**身高*/
		public double height;
		/**体重*/
		public double weight;
		/**BMI*/
		public double bmi;
		/**运动持续时间*/
		public int duration;
		/**运动距离*/
		public double distance;
		/**消耗卡路里*/
		public int calories;
		/**记步*/
		public int stepCount;
		/**心电、二环、三合一数据字段*/
		/**心电数据*/
		public String  evgValue;
		/**心率*/
		public int  heartRate;
		/**血氧*/
		public String  oxygenValue;
		/**脉率*/
		public String  pulseValue;
		/**平均脉率*/
		public int averagePluse;
		/**平均血氧*/
		public int averageOxygen;
		
		@Override
		public String toString() {
			return "HealthBean [entityId=" + entityId + ", createTime="
					+ createTime + ", result=" + result + ", riskLevel="
					+ riskLevel + ", pulse=" + pulse + ", sbp=" + sbp
					+ ", dbp=" + dbp + ", temperatureUnit=" + temperatureUnit
					+ ", temperature=" + temperature + ", sugarUnit="
					+ sugarUnit + ", sugarType=" + sugarType + ", sugar="
					+ sugar + ", weightUnit=" + weightUnit + ", heightUnit="
					+ heightUnit + ", height=" + height + ", weight=" + weight
					+ ", bmi=" + bmi + "]";
		}
	}
}
