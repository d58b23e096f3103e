/*
 * Maps a user-profile JSON string onto public fields, keeping height, sex and birthday as text and
 * the account id, family id and age as ints.
 */
package com.galvevio.mobile.jsonBean;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBean {
	
	public int accountId;
	public String accountNo;
	public String image;
	public String height;
	public String sex;
	public String username;
	public String birthday;
	public int familyId;
	public String orgCode;
	public int age;
	public String doctor;
	public String phone;
	
	/**
	 * A missing key gives an empty string or 0 from the opt getters. Only JSONException is caught;
	 * it is printed, and the returned bean keeps null strings and zero ints, so callers must check
	 * fields rather than catch.
	 */
	public static UserBean getGsonBean(String json){
		UserBean gsonBean = new UserBean();
		try {
			JSONObject jo = new JSONObject(json);
			gsonBean.accountId = jo.optInt("accountId");
			gsonBean.accountNo = jo.optString("accountNo");
			gsonBean.image = jo.optString("image");
			gsonBean.height = jo.optString("height");
			gsonBean.sex = jo.optString("sex");
			gsonBean.username = jo.optString("username");
			gsonBean.birthday = jo.optString("birthday");
			gsonBean.familyId = jo.optInt("familyId");
			gsonBean.orgCode = jo.optString("orgCode");
			gsonBean.age = jo.optInt("age");
			gsonBean.doctor = jo.optString("doctor");
			gsonBean.phone = jo.optString("phone");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return gsonBean;
	}
}
