/*
 * Parses advice JSON made of a result string, a level string and an optional "contents" array of
 * type/content pairs, and can flatten those pairs into display text. Exceptions are logged and the
 * partly filled bean is returned.
 */
package com.galvevio.mobile.jsonBean;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 看血压测量后的建议
 * 
 */
public class HealthAdviceBean {
	public String result, level;
	public List<AdviceBean> adviceDatas = new ArrayList<AdviceBean>();

	public static HealthAdviceBean getXueyaAdviceFromJson(String json) {
		HealthAdviceBean result = new HealthAdviceBean();
		try {
			JSONObject jo = new JSONObject(json);
			result.result = jo.optString("result");
			result.level = jo.optString("level");
			if (jo.has("contents")) {
				// If "contents" exists but is not an array, this is null; the loop's exception is
				// then caught and logged, leaving the list empty.
				JSONArray array = jo.optJSONArray("contents");
				for (int i = 0; i < array.length(); i++) {
					JSONObject adviceObject = array.getJSONObject(i);
					AdviceBean bean = new AdviceBean();
					bean.type = adviceObject.optString("type");
					bean.content = adviceObject.optString("content");
					result.adviceDatas.add(bean);
				}
			}
		} catch (Exception e) {
			Log.i("zz", "", e);
		}
		return result;
	}

	@Override
	public String toString() {
		return "HealthAdviceBean [result=" + result + ", level=" + level
				+ ", adviceDatas个数=" + adviceDatas.size() + "]";
	}

	/**
	 * Writes type and content on separate lines for each entry: entries (A, a) and (B, b) give
	 * "A\na\nB\nb\n", and no entries give an empty string.
	 */
	public static String getXueyAdviceText(String json) {
		HealthAdviceBean healthAdvice = getXueyaAdviceFromJson(json);
		StringBuffer text = new StringBuffer();
		for (AdviceBean adviceBean : healthAdvice.adviceDatas) {
			text.append(adviceBean.type);
			text.append("\n");
			text.append(adviceBean.content);
			text.append("\n");
		}
		return String.valueOf(text);
	}

	/**
	 * 血压测量结果建议存储实体类
	 * 
	 */
	public static class AdviceBean {
		public String type;

		public String content;

		@Override
		public String toString() {
			return "XueyaBean [type=" + type + ", content=" + content + "]";
		}
	}

}
