/*
 * Parses a risk assessment object whose JSON keys ("current", "title", "level", "ideal",
 * "riskLevel", "age", "comment") are stored in P-prefixed instance fields. Each "checkPoints"
 * entry goes into the static PresurePoints list, which every call clears first. The returned
 * object and the shared list therefore match only until the next parse, and errors are swallowed
 * silently.
 */
package com.galvevio.mobile.jsonBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RiskAssesPresureBean implements Serializable {
	public int Plevel;
	public String Pcurrent;
	public String Ptitle;
	public String Pideal;
	public String PriskLevel;
	public int age;
	public String Pcomment;
	/**
	 * Static, so it is shared by all instances and left out of Java serialization of an instance.
	 */
	public static List<PresurePointsbean> PresurePoints = new ArrayList<PresurePointsbean>();

	public static class PresurePointsbean implements Serializable {
		public String Pname;
		public String Pvalue;
		public String PrefValue;
		public String PprevValue;
		public String Pchange;
	}

	public static RiskAssesPresureBean getRiskAssessFromJson(String json) {
		RiskAssesPresureBean result = new RiskAssesPresureBean();
		PresurePoints.clear();
		try {
			JSONObject jo = new JSONObject(json);
			result.Pcurrent = jo.optString("current");
			result.Ptitle = jo.optString("title");
			// optInt gives 0 when "level" is missing or not numeric.
			result.Plevel = jo.optInt("level");
			result.Pideal = jo.optString("ideal");
			result.PriskLevel = jo.optString("riskLevel");
			result.age = jo.optInt("age");
			result.Pcomment = jo.optString("comment");
			// A missing "checkPoints" array makes the loop throw into the empty catch, so the
			// fields read so far remain and the list stays empty.
			JSONArray array = jo.optJSONArray("checkPoints");
			for (int i = 0; i < array.length(); i++) {
				JSONObject healthObject = array.getJSONObject(i);
				PresurePointsbean bean = new PresurePointsbean();
				bean.Pname = healthObject.optString("name");
				bean.Pvalue = healthObject.optString("value");
				bean.PrefValue = healthObject.optString("refValue");
				bean.PprevValue = healthObject.optString("prevValue");
				bean.Pchange = healthObject.optString("change");
				PresurePoints.add(bean);

			}

		} catch (Exception e) {
		}
		return result;
	}

}
