/*
 * Parses one page of a paged JSON response into page counters plus a list of article-like items,
 * each held entirely as strings. getHealthSenseListDetailFromJson builds a fresh instance from a
 * single page. addJsonData, the method for loading the next page, appends the next page's items to
 * an existing instance and leaves that instance's counters unchanged. Any parse error is
 * swallowed, so a result object is always returned.
 */
package com.galvevio.mobile.jsonBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HealthSenseListDetailBean {
	public int pageSize;
	public int nextPage;
	public int prevPage;
	public int currentPage;
	public int count;
	public int pageNum;
	/**
	 * Starts empty for each instance; appending across pages happens only through addJsonData.
	 */
	public List<HealthSenseDetail> healthSenseDatas=new ArrayList<HealthSenseDetail>();
	
    public static class HealthSenseDetail implements Serializable{
    	public String contentId;
    	public String image;
    	public String title;
    	public String createTime;
    	public String desc;
    	public String goodCount;
    	public String memberCount;
    	public String url;
    }

    /**
     * Header counters use optInt, so a missing key yields 0. They are set before the array is
     * read, so they survive a failure in the item loop.
     */
    public static HealthSenseListDetailBean getHealthSenseListDetailFromJson(String json) {
    	HealthSenseListDetailBean result=new HealthSenseListDetailBean();  
    	result.healthSenseDatas.clear();
        try {
			JSONObject jo=new JSONObject(json);
			result.pageSize=jo.optInt("pageSize");
        	result.nextPage=jo.optInt("nextPage");
        	result.prevPage=jo.optInt("prevPage");
        	result.currentPage=jo.optInt("currentPage");
        	result.count=jo.optInt("count");
        	result.pageNum=jo.optInt("pageNum");
        	// A missing "content" array gives null. The length call then throws, and the catch
        	// returns the counters with no items.
        	JSONArray array=jo.optJSONArray("content");
        	for(int i=0;i<array.length();i++){
        		JSONObject healthObject = array.getJSONObject(i);
        		HealthSenseDetail bean = new HealthSenseDetail();
        		bean.title=healthObject.optString("title");
        		bean.desc=healthObject.optString("desc");
        		bean.url=healthObject.optString("url");
        		bean.image=healthObject.optString("image");
        		bean.createTime=healthObject.optString("createTime");
        		bean.contentId=healthObject.optString("contentId");
        		// optString turns a JSON number into its text, so a count of 12 is stored as "12";
        		// a missing key gives an empty string.
        		bean.goodCount=healthObject.optString("goodCount");
        		bean.memberCount=healthObject.optString("memberCount");
        		result.healthSenseDatas.add(bean);
        	}
        	
		} catch (Exception e) {
		}  
        return result;
    }
	//加载下一页使用的方法
    public static HealthSenseListDetailBean addJsonData(String json,HealthSenseListDetailBean healthRecord) {
    	// The parsed page is used only for its items. For example, 10 held items plus a page of 8
    	// gives 18 items, while the holder's currentPage stays as it was.
    	HealthSenseListDetailBean healthRecord_current = HealthSenseListDetailBean.getHealthSenseListDetailFromJson(json);
    	healthRecord.healthSenseDatas.addAll(healthRecord_current.healthSenseDatas);
    	return healthRecord;
    }
    


	/**
	 * Reports the number of items rather than listing them.
	 */
	@Override
	public String toString() {
		return "HealthSenseListBean [pageSize=" + pageSize + ", nextPage="
				+ nextPage + ", prevPage=" + prevPage + ", currentPage="
				+ currentPage + ", count=" + count + ", pageNum=" + pageNum
				+ ", healthSenseDatas个数=" + healthSenseDatas.size() + "]";
	}


	
	
}
