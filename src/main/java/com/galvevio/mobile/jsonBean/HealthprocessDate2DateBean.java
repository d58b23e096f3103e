/*
 * Parses a top-level JSON array of objects into a list of date strings with done flags, one entry
 * per element, in array order.
 */
package com.galvevio.mobile.jsonBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HealthprocessDate2DateBean {
	public ArrayList<Date2DateBean> DateDatas = new ArrayList<Date2DateBean>();

	public static class Date2DateBean {
		public String date;
		/**
		 * Boxed, but the parser fills it from optBoolean, so a missing "done" gives false rather
		 * than null.
		 */
		public Boolean done;
	}

	public static HealthprocessDate2DateBean getDateBeanFromJson(String json) {
		HealthprocessDate2DateBean result = new HealthprocessDate2DateBean();
		try {
			JSONArray arr = new JSONArray(json);
			for (int i = 0; i < arr.length(); i++) {
				// A non-object element makes the cast throw. The catch then returns the entries
				// parsed up to that point.
				JSONObject jo = (JSONObject) arr.get(i);
				Date2DateBean bean = new Date2DateBean();
				bean.date = jo.optString("date");
				bean.done = jo.optBoolean("done");
				result.DateDatas.add(bean);
			}
		} catch (Exception e) {
		}
		return result;
	}

}
