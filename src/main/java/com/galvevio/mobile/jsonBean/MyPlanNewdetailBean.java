/*
 * Parses a JSON array of name/id pairs into the static detailbean list, clearing the list first so
 * that it holds only the latest response. The returned instance carries no data.
 */
package com.galvevio.mobile.jsonBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPlanNewdetailBean implements Serializable {

	/**
	 * Shared by every caller; reading it after another parse shows that later parse's items.
	 */
	public static List<MyPlannewdetaildata> detailbean = new ArrayList<MyPlannewdetaildata>();

	public static class MyPlannewdetaildata implements Serializable {
		public String name;
		public String id;
	}

	public static MyPlanNewdetailBean getMyPlandetaildataFromJson(String json) {
		MyPlanNewdetailBean result = new MyPlanNewdetailBean();
		detailbean.clear();
		try {
			// If the text is not an array, the exception is swallowed and the list stays empty.
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject healthObject = array.getJSONObject(i);
				MyPlannewdetaildata bean = new MyPlannewdetaildata();
				bean.name = healthObject.optString("name");
				bean.id = healthObject.optString("id");
				detailbean.add(bean);
			}

		} catch (Exception e) {
		}
		return result;
	}
}
