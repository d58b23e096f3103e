/*
 * Parses a JSON array of plan records into the static MyPlandata list, one MyPlandataJson per
 * element, with its eight string fields read through optString. The list is cleared on each call,
 * so it holds only the latest response. The parser never sets the result field of the returned
 * instance.
 */
package com.galvevio.mobile.jsonBean;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPlanlistBean {
	public String result;
	/**
	 * Static and shared: every instance and caller reads the same list, which the next parse
	 * replaces.
	 */
	public static ArrayList<MyPlandataJson> MyPlandata = new ArrayList<MyPlanlistBean.MyPlandataJson>();

	public static class MyPlandataJson implements Serializable {
		public String healthMyPlanId;
		public String healthMyPlanDate;
		public String healthMyPlanTime;
		public String healthMyPlanTitle;
		public String healthMyPlanType;
		public String healthMyPlanRemark;
		public String healthMyPlanUserId;
		public String healthMyPlanCategory;
	}

	public static MyPlanlistBean getMyPlanFromJson(String json) {
		MyPlanlistBean result = new MyPlanlistBean();
		MyPlandata.clear();
		try {
			// If parsing fails partway, the error is logged under tag "zz" with its stack trace,
			// and the entries added before the failure remain in the list.
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject adviceObject = array.getJSONObject(i);
				MyPlandataJson bean = new MyPlandataJson();
				bean.healthMyPlanId = adviceObject.optString("healthMyPlanId");
				bean.healthMyPlanDate = adviceObject.optString("healthMyPlanDate");
				bean.healthMyPlanTime = adviceObject.optString("healthMyPlanTime");
				bean.healthMyPlanTitle = adviceObject.optString("healthMyPlanTitle");
				bean.healthMyPlanType = adviceObject.optString("healthMyPlanType");
				bean.healthMyPlanRemark = adviceObject.optString("healthMyPlanRemark");
				bean.healthMyPlanUserId = adviceObject.optString("healthMyPlanUserId");
				bean.healthMyPlanCategory = adviceObject.optString("healthMyPlanCategory");
				MyPlandata.add(bean);
			}
		} catch (Exception e) {
			Log.i("zz", "", e);
		}
		return result;
	}
}
