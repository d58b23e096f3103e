/*
 * Parses a JSON array of detail entries into a per-instance list, one ProcessDetailBean per
 * element in order. detailId is read as an int, done as a boolean, and the remaining fields as
 * strings. Errors are logged under "zz", and the list keeps the entries parsed before the error.
 */
package com.galvevio.mobile.jsonBean;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProcessListDetailBean {
	public List<ProcessDetailBean> ProcessDetailDatas=new ArrayList<ProcessListDetailBean.ProcessDetailBean>();
	
	public static class ProcessDetailBean{
		public int detailId;
		public boolean done;
		public String title;
		public String type;
		public String content;
	}
	
		
    public static ProcessListDetailBean getProcessDetailFromJson(String json) {
    	ProcessListDetailBean result=new ProcessListDetailBean();
    	try {
    		JSONArray arr=new JSONArray(json);
    	    for(int i=0;i<arr.length();i++){ 
    	    	 // The cast throws if an element is not an object, which ends the loop through the
    	    	 // catch.
    	    	 JSONObject temp=(JSONObject)arr.get(i);
    	    	 ProcessDetailBean bean = new ProcessDetailBean();
            	 // optInt gives 0 when "detailId" is missing.
            	 bean.detailId=temp.optInt("detailId");
            	 bean.done=temp.optBoolean("done");
            	 bean.title=temp.optString("title");
            	 bean.type=temp.optString("type");
            	 bean.content=temp.optString("content");
   
            	 result.ProcessDetailDatas.add(bean);
        	}
		} catch (Exception e) {
			Log.i("zz","",e);
		}  
        return result;
    }
}
