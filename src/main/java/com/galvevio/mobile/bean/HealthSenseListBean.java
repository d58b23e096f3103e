/*
 * Parses a paged JSON response into paging counters plus a list of HealthSenseList items, each
 * with an id, name and image. getHealthSenseListFromJson builds a fresh bean from one page.
 * addJsonData parses another page and appends only its items to an existing bean.
 */
package com.galvevio.mobile.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 感知组合类
 * 
 */
public class HealthSenseListBean {
	
	/** 总页数 */
	public int pageSize;
	public int nextPage;
	public int prevPage;
	public int currentPage;
	/** 总项数 */
	public int count;
	public int pageNum;

	public List<HealthSenseList> healthSenseDatas = new ArrayList<HealthSenseList>();
	/**
	 * 解析json数据组成bean
	 * 
	 * @param json
	 * @return
	 */
	public static HealthSenseListBean getHealthSenseListFromJson(String json) {
		// Missing keys read as 0 or empty text through optInt and optString. Any exception, from
		// invalid JSON or a missing "content" array, stops parsing and returns what was filled so
		// far, so the caller always gets a bean rather than an error.
		HealthSenseListBean result = new HealthSenseListBean();
		HealthSenseList bean;
		try {
			JSONObject jo = new JSONObject(json);
			result.pageSize = jo.optInt("pageSize");
			result.nextPage = jo.optInt("nextPage");
			result.prevPage = jo.optInt("prevPage");
			result.currentPage = jo.optInt("currentPage");
			result.count = jo.optInt("count");
			result.pageNum = jo.optInt("pageNum");
			JSONArray array = jo.optJSONArray("content");
			// Items parsed before a failing entry stay in the list.
			for (int i = 0; i < array.length(); i++) {
				JSONObject healthObject = array.getJSONObject(i);
				bean = new HealthSenseList();
				bean.senseId = healthObject.optInt("senseId");
				bean.name = healthObject.optString("name");
				bean.image = healthObject.optString("image");
				result.healthSenseDatas.add(bean);
			}
		} catch (Exception e) {
			
		}
		return result;
	}

	/**
	 * 解析json数据加到已有的bean
	 * 
	 * @param json
	 * @param healthRecord
	 * @return
	 */
	public static HealthSenseListBean addJsonData(String json, HealthSenseListBean healthRecord) {
		// The paging fields of healthRecord are not updated, and the same object passed in is
		// changed and returned.
		HealthSenseListBean healthRecord_current = getHealthSenseListFromJson(json);
		healthRecord.healthSenseDatas.addAll(healthRecord_current.healthSenseDatas);
		return healthRecord;
	}

	@Override
	public String toString() {
		return "HealthSenseListBean [pageSize=" + pageSize + ", nextPage=" + nextPage + ", prevPage=" + prevPage
				+ ", currentPage=" + currentPage + ", count=" + count + ", pageNum=" + pageNum + ", healthSenseDatas个数="
				+ healthSenseDatas.size() + "]";
	}


	public static class HealthSenseList implements Serializable {

		public int senseId;
		public String name;
		public String image;
		

		@Override
		public String toString() {
			return "HealthSense [senseId=" + senseId + ", name=" + name + ", image=" + image + "]";
		}
	}
}
