/*
 * Parses one page of a paged JSON response into page counters plus a list of items, each with an
 * integer id, name, image string and subscribe flag. getHealthSenseListFromJson builds a fresh
 * instance from a single page. addJsonData, the method for loading the next page, parses a further
 * page and appends its items to an existing instance.
 */
package com.galvevio.mobile.jsonBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HealthSenseListBean {
	public int pageSize;
	public int nextPage;
	public int prevPage;
	public int currentPage;
	public int count;
	public int pageNum;
	/**
	 * Created empty for each instance, so a fresh parse starts with no items; items from several
	 * pages end up together only through addJsonData.
	 */
	public List<HealthSenseList> healthSenseDatas=new ArrayList<HealthSenseList>();
	
    public static class HealthSenseList implements Serializable{
    	public int senseId;
    	public String name;
    	public String image;
    	public boolean subscribe;
		@Override
		public String toString() {
			return "HealthSense [senseId=" + senseId + ", name=" + name
					+ ", image=" + image + ", subscribe=" + subscribe + "]";
		}
    	
    }

    /**
     * Missing numeric keys read as 0 through optInt. Any parse error is swallowed, so the caller
     * gets a non-null object holding whatever was set before the failure.
     */
    public static HealthSenseListBean getHealthSenseListFromJson(String json) {
    	HealthSenseListBean result=new HealthSenseListBean();  
        try {
			JSONObject jo=new JSONObject(json);
			result.pageSize=jo.optInt("pageSize");
        	result.nextPage=jo.optInt("nextPage");
        	result.prevPage=jo.optInt("prevPage");
        	result.currentPage=jo.optInt("currentPage");
        	result.count=jo.optInt("count");
        	result.pageNum=jo.optInt("pageNum");
        	// If "content" is absent, optJSONArray gives null and the length call throws. The
        	// empty catch then returns the counters already read with an empty item list.
        	JSONArray array=jo.optJSONArray("content");
        	for(int i=0;i<array.length();i++){
        		JSONObject healthObject = array.getJSONObject(i);
        		HealthSenseList bean = new HealthSenseList();
        		bean.senseId=healthObject.optInt("senseId");
        		bean.name=healthObject.optString("name");
        		bean.image=healthObject.optString("image");
        		bean.subscribe=healthObject.optBoolean("subscribe");
        		result.healthSenseDatas.add(bean);
        	}
        	
		} catch (Exception e) {
		}  
        return result;
    }
	//加载下一页使用的方法
    public static HealthSenseListBean addJsonData(String json,HealthSenseListBean healthRecord) {
    	// Only the items of the new page are kept; its counters are dropped. For example, a holder
    	// with 10 items plus a page of 10 ends with 20 items but keeps its original currentPage
    	// and nextPage.
    	HealthSenseListBean healthRecord_current = HealthSenseListBean.getHealthSenseListFromJson(json);
    	healthRecord.healthSenseDatas.addAll(healthRecord_current.healthSenseDatas);
    	return healthRecord;
    }
    


	@Override
	public String toString() {
		return "HealthSenseListBean [pageSize=" + pageSize + ", nextPage="
				+ nextPage + ", prevPage=" + prevPage + ", currentPage="
				+ currentPage + ", count=" + count + ", pageNum=" + pageNum
				+ ", healthSenseDatas个数=" + healthSenseDatas.size() + "]";
	}


	
	
}
