/*
 * Parses a JSON array of groups into static shared state rather than into the returned instance,
 * which carries no data. processDatas gets one map per group, holding "name", "image" and, when
 * the group's details parse, a "details" list of DateBean. Each call clears processDatas first, so
 * only the latest response remains. DateDatas is left pointing at the last group's list.
 */
package com.galvevio.mobile.jsonBean;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HealthprocessDateBean  {
	
	/**
	 * Static, so every caller sees the same list, and each parse replaces its contents.
	 */
	public static List<HashMap<String,Object>> processDatas=new ArrayList<HashMap<String,Object>>();
	/**
	 * Reassigned for every group; after a parse it refers to the last group's details. It is null
	 * until some group has been parsed.
	 */
	public static List<DateBean> DateDatas;
	
    public static class DateBean{
    	public String name;
    	public String detailId;
    	public boolean done;//接口返回的是一个boolena值
    	public String title;
    	public String type;
    	public String content;
    	public String summary;
    	public String ItemImg;
    }
	
	
    public static HealthprocessDateBean getDateBeanFromJson(String json) {
    	HealthprocessDateBean result=new HealthprocessDateBean();
    	processDatas.clear();
        try {
        	JSONArray arr=new JSONArray(json);
    	    for(int i=0;i<arr.length();i++){ 
    	    	 JSONObject jo=(JSONObject)arr.get(i);  
        		 HashMap<String, Object> map=new HashMap<String, Object>();
        		 map.put("name", jo.optString("name"));
            	 map.put("image", jo.optString("image"));
            	 // A new list for each group, so each map's "details" entry holds only that
            	 // group's items.
            	 DateDatas=new ArrayList<DateBean>();
       		try {
				// Inner try: if "details" is missing, the null array throws here and the error is
				// logged. The map is still added, without a "details" entry.
				JSONArray array=jo.optJSONArray("details");
	        	for(int j=0;j<array.length();j++){
	        		JSONObject object=array.getJSONObject(j);
	        		DateBean bean = new DateBean();
	        		bean.detailId=object.optString("detailId");
	        		bean.title=object.optString("title");
	        		bean.done=object.optBoolean("done");
	        		bean.type=object.optString("type");
	        		bean.content=object.optString("content");
	        		bean.summary=object.optString("summary");
	        		// The item's own "image" goes into ItemImg, separate from the group "image"
	        		// stored in the map.
	        		bean.ItemImg=object.optString("image");
	        		// The group name is copied onto every detail, so one item carries its group's
	        		// name without needing the map.
	        		bean.name=jo.optString("name");
	        		DateDatas.add(bean);
	        	
	        	}
	        	 map.put("details", DateDatas);
			} catch (Exception e) {
				Log.i("zz","",e);
			}
                
               
            	
            	 processDatas.add(map);
        	}
    		
			
		} catch (Exception e) {
		} 
        return result;
    }
	
}
