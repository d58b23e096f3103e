/*
 * Parses a health risk assessment object. The score, three ages and their comments land on the
 * returned instance, and each "checkPoints" entry becomes a HealthcheckPointsbean in the static
 * checkPoints list. The list is cleared at the start of every call, so it reflects only the latest
 * parse and is shared with every other reader. Errors are swallowed, leaving whatever was read
 * before the failure.
 */
package com.galvevio.mobile.jsonBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RiskAssesHealthBean implements Serializable {
	/**
	 * Kept as text through optString, so a numeric 85 in the JSON becomes "85".
	 */
	public String score;
	public int age;
	public int commentAge;
	public int idealAge;
	public int moreAge;
	public String comment;
	public String idealComment;
	public String moreComment;
	/**
	 * Static, unlike the summary fields: it is not part of a serialized instance, and a later
	 * parse replaces it for everyone.
	 */
	public static List<HealthcheckPointsbean> checkPoints=new ArrayList<HealthcheckPointsbean>();
	 
    public static class HealthcheckPointsbean implements Serializable{
    	public String name;
    	public String situation;
    	public String refValue;
    	public String immediate;
    	public String ahead;
    	public String strive;
    	public String theScore;
    	public String lastScore;
   
    }

    public static RiskAssesHealthBean getRiskAssessFromJson(String json) {
    	RiskAssesHealthBean result=new RiskAssesHealthBean();
    	checkPoints.clear();
        try {
			JSONObject jo=new JSONObject(json);
			result.score=jo.optString("score");
			result.age=jo.optInt("age");
			result.commentAge=jo.optInt("commentAge");
			result.idealAge=jo.optInt("idealAge");
			result.moreAge=jo.optInt("moreAge");
			result.comment=jo.optString("comment");
			result.idealComment=jo.optString("idealComment");
			result.moreComment=jo.optString("moreComment");
			// A missing "checkPoints" gives null. The loop then throws into the empty catch, so
			// the summary fields are kept and the list stays empty.
			JSONArray array=jo.optJSONArray("checkPoints");
			for(int i=0;i<array.length();i++){
	    		JSONObject healthObject = array.getJSONObject(i);
	    		HealthcheckPointsbean bean = new HealthcheckPointsbean();
	    		bean.name=healthObject.optString("name");
	    		bean.situation=healthObject.optString("situation");
	    		bean.refValue=healthObject.optString("refValue");
	    		bean.immediate=healthObject.optString("immediate");
	    		bean.ahead=healthObject.optString("ahead");
	    		bean.strive=healthObject.optString("strive");
	    		// Both scores stay as strings, so any comparison between them needs parsing first.
	    		bean.theScore=healthObject.optString("theScore");
	    		bean.lastScore=healthObject.optString("lastScore");
	    		
	    		checkPoints.add(bean);
	    		
	        }
        	
		} catch (Exception e) {
		}  
        return result;
    }
    


	
}
