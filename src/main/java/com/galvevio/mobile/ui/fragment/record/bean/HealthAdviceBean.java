/*
 * Parses a blood-pressure advice JSON object into a result string, a level string and a list of
 * titled advice entries, and can flatten those entries into display text. getXueyAdviceText relies
 * on getXueyaAdviceFromJson, so a parse failure there yields an empty entry list and thus empty
 * text rather than an exception.
 */
package com.galvevio.mobile.ui.fragment.record.bean;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *数据来源健康日志JSON<br>
 *包含血压评述部分
 *
 */
public class HealthAdviceBean {
	/**
	 *健康评述
	 */
	public String result;
	/**
	 *血压测量异常等级
	 */
	public String level;
	/**
	 *健康评述内容
	 */
	public List<AdviceBean> adviceDatas = new ArrayList<HealthAdviceBean.AdviceBean>();
	/**
	 * 解析获取血压评述
	 */
	public static HealthAdviceBean getXueyaAdviceFromJson(String jsonData){
		HealthAdviceBean result = new HealthAdviceBean();
		// Missing keys become empty strings through optString. Any exception, such as malformed
		// JSON or a "contents" value that is not an array, is logged and the partly filled bean is
		// still returned.
		try {
			JSONObject json = new JSONObject(jsonData);
			result.result = json.optString("result");
			result.level = json.optString("level");
			if(json.has("contents")){
				JSONArray array = json.optJSONArray("contents");
				for(int i=0;i<array.length();i++){
					JSONObject o = array.getJSONObject(i);
					AdviceBean bean = new AdviceBean();
					bean.type = o.optString("type");
					bean.content = o.optString("content");
					result.adviceDatas.add(bean);
				}
			}
		} catch (Exception e) {
			Log.i("zz","",e);;
		}
		return result;
	}
	
	@Override
	public String toString() {
		return "HealthAdviceBean [result=" + result + ", level=" + level
				+ ", adviceDatas个数=" + adviceDatas.size()
				+ "]";
	}
	
	public static class AdviceBean{
		/**
		 * 评述内容大标题
		 */
		public String type;
		/**
		 * 评述内容细节
		 */
		public String content;
		@Override
		public String toString() {
			return "XueyaBean [type=" + type + ", content=" + content + "]";
		}
	}
	/**
	 * 获取血压评述内容
	 * @param jsonData 评述JSON数据
	 * @return 各条评述的标题与内容，逐行拼接
	 */
	public static String getXueyAdviceText(String jsonData){
		HealthAdviceBean healthAdvice =  getXueyaAdviceFromJson(jsonData);
		StringBuffer sb = new StringBuffer();
		// Each entry adds its title and its content on separate lines: one entry {type:"A",
		// content:"x"} gives "A\nx\n", and no entries give "".
		for(AdviceBean xueyaBean : healthAdvice.adviceDatas){
			sb.append(xueyaBean.type);
			sb.append("\n");
			sb.append(xueyaBean.content);
			sb.append("\n");
		}
		return sb+"";
	}
}
