/*
 * Offers two ways to turn a JSON array of process entries (date, planId, done) into a
 * ProcessListBean. getGsonBean maps each element through Gson by field name and prints each date
 * and flag to standard output. getProcessFromJson walks the array with org.json, fills in defaults
 * for missing keys and logs failures instead of throwing.
 */
package com.galvevio.mobile.jsonBean;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProcessListBean {
    
	public List<ProcessBean> ProcessDatas=new ArrayList<ProcessListBean.ProcessBean>();
	
	public static class ProcessBean{
		public String date;
		public int planId;
		public boolean done;
	}
	
	public static ProcessListBean getGsonBean(String json){
		ProcessListBean result=new ProcessListBean();
		// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
		// ProcessBean objects rather than generic maps.
		Type listType = new TypeToken<LinkedList<ProcessBean>>(){}.getType();
        Gson gson=new Gson();
        // There is no try here, so a Gson parse error propagates to the caller instead of
        // returning a partial result.
        LinkedList<ProcessBean> Process=gson.fromJson(json, listType);
        Iterator<ProcessBean> iterator = Process.iterator();
        while(iterator.hasNext()){
        	ProcessBean pro=iterator.next();
            System.out.println(pro.date);
            System.out.println(pro.done);
            result.ProcessDatas.add(pro);
        }
		return result;
	}
	
    public static ProcessListBean getProcessFromJson(String json) {
    	ProcessListBean result=new ProcessListBean();
    	try {
    		// The whole body is guarded: an error is logged under "zz", and the entries added
    		// before it are kept.
    		JSONArray arr=new JSONArray(json);
    	    for(int i=0;i<arr.length();i++){ 
    	    	 JSONObject temp=(JSONObject)arr.get(i);
    	    	 ProcessBean bean = new ProcessBean();
            	 bean.date=temp.optString("date");
            	 bean.done=temp.optBoolean("done");
            	 // optInt gives 0 when "planId" is missing or not a number.
            	 bean.planId=temp.optInt("planId");
            	 result.ProcessDatas.add(bean);
        	}
		} catch (Exception e) {
			Log.i("zz","",e);
		}  
        return result;
    }
}
