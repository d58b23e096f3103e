/*
 * Parses a risk assessment object with the same JSON keys as RiskAssesPresureBean, stored in
 * fields named exactly like the keys. Each "checkPoints" entry goes into the static checkPoints
 * list, which is cleared at the start of every call. The list therefore belongs to the most recent
 * parse only, and errors are swallowed without logging.
 */
package com.galvevio.mobile.jsonBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RiskAssesSugarBean implements Serializable {
	public String current;
	public String title;
	public int level;
	public String ideal;
	public String riskLevel;
	public int age;
	public String comment;
	/**
	 * Static and shared across instances; it is not carried when an instance is serialized.
	 */
	public static List<checkPointsbean> checkPoints = new ArrayList<checkPointsbean>();

	public static class checkPointsbean implements Serializable {
		public String name;
		public String value;
		public String refValue;
		public String prevValue;
		public String change;
	}

	public static RiskAssesSugarBean getRiskAssessFromJson(String json) {
		RiskAssesSugarBean result = new RiskAssesSugarBean();
		checkPoints.clear();
		try {
			JSONObject jo = new JSONObject(json);
			result.current = jo.optString("current");
			result.title = jo.optString("title");
			// optInt gives 0 when "level" is missing or not numeric.
			result.level = jo.optInt("level");
			result.ideal = jo.optString("ideal");
			result.riskLevel = jo.optString("riskLevel");
			result.comment = jo.optString("comment");
			result.age = jo.optInt("age");
			// If "checkPoints" is absent, the null array throws in the loop, and the catch returns
			// the fields already set with an empty list.
			JSONArray array = jo.optJSONArray("checkPoints");
			for (int i = 0; i < array.length(); i++) {
				JSONObject healthObject = array.getJSONObject(i);
				checkPointsbean bean = new checkPointsbean();
				bean.name = healthObject.optString("name");
				bean.value = healthObject.optString("value");
				bean.refValue = healthObject.optString("refValue");
				bean.prevValue = healthObject.optString("prevValue");
				bean.change = healthObject.optString("change");
				checkPoints.add(bean);

			}

		} catch (Exception e) {
		}
		return result;
	}

}
