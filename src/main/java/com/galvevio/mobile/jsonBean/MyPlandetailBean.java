/*
 * Parses one plan object. Its seven string fields go onto the returned instance, while its
 * "categoryVos" entries go into the static detailbean list, which each call clears first. The
 * returned object and the shared list therefore belong together only right after the same call,
 * because a later parse replaces the list for every reader.
 */
package com.galvevio.mobile.jsonBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPlandetailBean implements Serializable {
	public String healthMyPlanId;
	public String healthMyPlanDate;
	public String healthMyPlanTime;
	public String healthMyPlanTitle;
	public String healthMyPlanType;
	public String healthMyPlanRemark;
	public String healthMyPlanCategory;
	/**
	 * Static, so it is not saved when the instance is serialized; Java serialization writes only
	 * instance fields.
	 */
	public static List<MyPlandetaildata> detailbean = new ArrayList<MyPlandetaildata>();

	public static class MyPlandetaildata implements Serializable {
		public String name;
		public String id;
	}

	public static MyPlandetailBean getMyPlandetaildataFromJson(String json) {
		MyPlandetailBean result = new MyPlandetailBean();
		detailbean.clear();
		try {
			JSONObject jo = new JSONObject(json);
			result.healthMyPlanId = jo.optString("healthMyPlanId");
			result.healthMyPlanDate = jo.optString("healthMyPlanDate");
			result.healthMyPlanTime = jo.optString("healthMyPlanTime");
			result.healthMyPlanTitle = jo.optString("healthMyPlanTitle");
			result.healthMyPlanType = jo.optString("healthMyPlanType");
			result.healthMyPlanRemark = jo.optString("healthMyPlanRemark");
			result.healthMyPlanCategory = jo.optString("healthMyPlanCategory");

			// If "categoryVos" is missing, the loop throws. The plan fields already read stay on
			// the result, and the list stays empty.
			JSONArray array = jo.optJSONArray("categoryVos");
			for (int i = 0; i < array.length(); i++) {
				JSONObject healthObject = array.getJSONObject(i);
				MyPlandetaildata bean = new MyPlandetaildata();
				bean.name = healthObject.optString("name");
				// optString gives the id as text even when the JSON holds a number.
				bean.id = healthObject.optString("id");
				detailbean.add(bean);

			}

		} catch (Exception e) {
		}
		return result;
	}

}
