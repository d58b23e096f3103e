/*
 * Turns a risk-assessment JSON string into a comment, an age and a list of grouped RiskBean rows.
 * getRiskFromJson fills the groups in a fixed order: own diseases, family diseases, check points,
 * food intakes, smoking notes, then physical notes. The first four groups are appended only when
 * their key is present. The last two are always appended, even when empty. As a result, a group's
 * index in riskDatas depends on which earlier keys the JSON carried.
 */
package com.galvevio.mobile.jsonBean;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 风险评估
 */
public class RiskAssessBean{

	public String comment;
	public int age;
	/**
	 * Each inner list is one group, in the order set by getRiskFromJson. Example: JSON carrying
	 * only checkPoints gives three entries, with checkPoints at index 0, followed by empty smoking
	 * and physical lists.
	 */
	public List<ArrayList<RiskBean>> riskDatas = new ArrayList< ArrayList<RiskBean>>();
	
	/**
	 * Never returns null. Any exception is logged, and the partly filled bean is returned with
	 * only the groups added so far. Causes include malformed JSON, a present key whose value is
	 * not an array (optJSONArray gives null, so length() throws), or an array element that is not
	 * an object.
	 */
	public static RiskAssessBean getRiskFromJson(String json) {
		RiskAssessBean riskAssess = new RiskAssessBean();
		try {
			JSONObject jo = new JSONObject(json);
			riskAssess.comment = jo.optString("comment");
			riskAssess.age = jo.optInt("age");
			ArrayList<RiskBean> myDiseases = new ArrayList<RiskBean>();
			ArrayList<RiskBean> familyDiseases = new ArrayList<RiskBean>();
			ArrayList<RiskBean> checkPoints = new ArrayList<RiskBean>();
			ArrayList<RiskBean> foodIntakes = new ArrayList<RiskBean>();
			ArrayList<RiskBean> smokeInfos = new ArrayList<RiskBean>();
			ArrayList<RiskBean> physical = new ArrayList<RiskBean>();
			JSONArray ja ;
			if(jo.has("myDiseases")){
				ja = jo.optJSONArray("myDiseases");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject temp = (JSONObject) ja.getJSONObject(i);
					RiskBean bean = new RiskBean();
					bean.name = temp.optString("name");
					bean.sick = temp.optBoolean("sick");
					bean.time = temp.optString("time");
					myDiseases.add(bean);
				}
				riskAssess.riskDatas.add(myDiseases);
			}
			if(jo.has("familyDiseases")){
				ja = jo.optJSONArray("familyDiseases");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject temp = (JSONObject) ja.getJSONObject(i);
					RiskBean bean = new RiskBean();
					bean.name = temp.optString("name");
					bean.sick = temp.optBoolean("sick");
					bean.time = temp.optString("time");
					familyDiseases.add(bean);
				}
				riskAssess.riskDatas.add(familyDiseases);
			}
			if(jo.has("checkPoints")){
				ja = jo.optJSONArray("checkPoints");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject temp = (JSONObject) ja.getJSONObject(i);
					RiskBean bean = new RiskBean();
					bean.name = temp.optString("name");
					bean.value = temp.optString("value");
					bean.prevValue = temp.optString("prevValue");
					bean.refValue = temp.optString("refValue");
					checkPoints.add(bean);
				}
				riskAssess.riskDatas.add(checkPoints);
			}
			if(jo.has("foodIntakes")){
				ja = jo.optJSONArray("foodIntakes");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject temp = (JSONObject) ja.getJSONObject(i);
					RiskBean bean = new RiskBean();
					bean.name = temp.optString("name");
					bean.value = temp.optString("value");
					bean.refValue = temp.optString("refValue");
					foodIntakes.add(bean);
				}
				riskAssess.riskDatas.add(foodIntakes);
			}
			if(jo.has("smokeInfos")){
				ja = jo.optJSONArray("smokeInfos");
				// The string array collapses into one bean whose name joins every entry, each
				// followed by a newline, so ["a","b"] gives "a\nb\n".
				RiskBean bean = new RiskBean();
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < ja.length(); i++) {
					Object temp =  ja.getString(i);
					sb.append(temp.toString() + "\n");
				}
				bean.name = sb.toString();
				smokeInfos.add(bean);
				riskAssess.riskDatas.add(smokeInfos);
			}else{
				riskAssess.riskDatas.add(smokeInfos);
			}
			 if(jo.has("physical")){
				ja = jo.optJSONArray("physical");
				RiskBean bean = new RiskBean();
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < ja.length(); i++) {
					Object temp =  ja.getString(i);
					sb.append(temp.toString() + "\n");
				}
				bean.name = sb.toString();
				physical.add(bean);
				riskAssess.riskDatas.add(physical);
			}else{
				riskAssess.riskDatas.add(physical);
			}
		} catch (Exception e) {
			Log.i("zz", "", e  );
		}
		return riskAssess;
	}
	/**
	 * One row of a group. Disease rows use name, sick and time. Check-point rows use name, value,
	 * prevValue and refValue. Food rows leave prevValue unset. The two text groups use only name.
	 */
	public static class RiskBean{
		public String name;
		public String time;
		public String value;
		public String prevValue;
		public String refValue;
		public boolean sick;
	}
}
