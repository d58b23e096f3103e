/*
 * Parses a JSON array of yearly plans into one HashMap per year. Each map is keyed by
 * "yearPlanId", "year", "createTime" and "doctor", plus "appWeekPlans" when present, which holds a
 * List of weekBean. Week-plan errors are caught per year, so that year's map is still added.
 */
package com.galvevio.mobile.jsonBean;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 健康计划Json格式解析Bean包含解析方法
 * 
 */
public class HealthPlanBean {
	public List<HashMap<String,Object>> yearDatas = new ArrayList<HashMap<String,Object>>();

	public static HealthPlanBean getPlanFromJson(String json) {
		HealthPlanBean result = new HealthPlanBean();
		try {
			JSONArray arr = new JSONArray(json);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject jo = (JSONObject) arr.get(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("yearPlanId", jo.optString("yearPlanId"));
				map.put("year", jo.optString("year"));
				map.put("createTime", jo.optString("createTime"));
				map.put("doctor", jo.optString("doctor"));
				try {
					if(jo.has("appWeekPlans")){
						// Each year with week plans gets a fresh list, so the static weekDatas
						// ends up pointing to the last such year's list while each map keeps its
						// own.
						weekDatas = new ArrayList<HealthPlanBean.weekBean>();
						JSONArray array = jo.optJSONArray("appWeekPlans");
						for(int j = 0; j < array.length(); j ++){
							JSONObject object = array.getJSONObject(j);
							weekBean bean = new weekBean();
							bean.weekPlanId = object.optString("weekPlanId");
							bean.week = object.optString("week");
							weekDatas.add(bean);
						}
						map.put("appWeekPlans", weekDatas);
					}
				} catch (Exception e) {
					Log.i("zz", "", e);
				}
				result.yearDatas.add(map);
			}
		} catch (Exception e) {
		}
		return result;
	}

	/** weekDatas健康周计划 */
	public static List<weekBean> weekDatas;
	public static class weekBean {
		public String weekPlanId, week;
		
	}

}
