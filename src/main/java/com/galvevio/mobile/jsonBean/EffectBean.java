/*
 * Reads effect name/effectId pairs from JSON given either as an object with a "content" array or
 * as a bare array.
 */
package com.galvevio.mobile.jsonBean;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EffectBean {

	public ArrayList<Effects> EffectBeanDatas = new ArrayList<EffectBean.Effects>();

	public static EffectBean getEffectFromJson(String json) {
		EffectBean result = new EffectBean();
		try {
			JSONObject jo = new JSONObject(json);
			// Without "content", an object input yields an empty list.
			if(jo.has("content")){
				JSONArray array = jo.optJSONArray("content");
				for(int i = 0; i < array.length(); i ++){
					JSONObject adviceObject = array.getJSONObject(i);
					EffectBean.Effects bean = new Effects();
					bean.name = adviceObject.optString("name");
					bean.effectId = adviceObject.optString("effectId");
					result.EffectBeanDatas.add(bean);
				}
			}
		} catch (Exception e) {
			Log.i("zz", "", e);
		}
		// The second attempt handles a bare array. For object input it throws and is ignored, just
		// as the first attempt's failure on array input is only logged.
		try {
			JSONArray arr = new JSONArray(json);
			for(int i=0; i<arr.length(); i++){
				JSONObject jo = (JSONObject) arr.get(i);
				EffectBean.Effects bean = new Effects();
				bean.name = jo.optString("name");
				bean.effectId = jo.optString("effectId");
				result.EffectBeanDatas.add(bean);
			}
		} catch (Exception e) {
		}
		return result;
	}

	public static class Effects implements Serializable {
		public String effectId,name;

		 
	}

}
