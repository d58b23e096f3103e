/*
 * Holds app-update details read from a JSON string and, being Serializable, can be passed whole
 * wherever Java serialization is used.
 */
package com.galvevio.mobile.jsonBean;

import java.io.Serializable;

import org.json.JSONObject;

public class UpdatetBean implements Serializable{

	public String version;
	public String appFileName;
	public int appSize;
	public String summary;
	public String downloadUrl;
	public String score;
	public  boolean publish;
	public int downloadCount;

	public boolean force;
	
	/**
	 * Missing keys take the org.json opt defaults: empty string, 0 or false. Malformed JSON is
	 * swallowed, so the caller gets a bean with null strings, zero counts and false flags instead
	 * of an exception.
	 */
	public static UpdatetBean getUpdatetFromJson(String json){
		UpdatetBean updatetBean = new UpdatetBean();
		try {
			JSONObject jo = new JSONObject(json);
			updatetBean.version = jo.optString("version");
			updatetBean.appFileName = jo.optString("appFileName");
			updatetBean.appSize = jo.optInt("appSize");
			updatetBean.summary = jo.optString("summary");
			updatetBean.downloadUrl = jo.optString("downloadUrl");
			updatetBean.downloadCount = jo.optInt("downloadCount");
			updatetBean.force = jo.optBoolean("force");
			updatetBean.publish = jo.optBoolean("publish");
		} catch (Exception e) {
		}
		return updatetBean;
	}
}
