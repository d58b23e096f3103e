/*
 * Maps one user-profile JSON object onto a UserInfo bean, copying each key only when it is
 * present, so missing keys leave the bean's defaults untouched.
 */
package com.galvevio.mobile.parser;

import com.galvevio.mobile.bean.UserInfo;
import com.galvevio.mobile.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoParser extends AbstractParser<UserInfo> {
	
	@Override
	public UserInfo parse(JSONObject json) throws JSONException {
		
		UserInfo userInfo = new UserInfo();
		if(json.has("result")){
			String result = json.optString("result");
			boolean B_result = StringUtils.parseBoolean(result);
			userInfo.setResult(B_result);
		}
		if(json.has("username")){
			String username =  json.optString("username");
			userInfo.setUsername(username);
		}
		if(json.has("email")){
			String email =  json.optString("email");
			userInfo.setEmail(email);
		}
		if(json.has("idNumber")){
			String idNumber =  json.optString("idNumber");
			userInfo.setIdNumber(idNumber);
		}
		if(json.has("phoneNumber")){
			String phoneNumber =  json.optString("phoneNumber");
			userInfo.setPhoneNumber(phoneNumber);
		}
		if(json.has("birthday")){
			String birthday =  json.optString("birthday");
		   userInfo.setBirthday(birthday);
		}
		// sex is the only field converted to a number, via StringUtils.parseInt; every other field
		// stays a string.
		if(json.has("sex")){
			String sex =  json.optString("sex");
			int sex_i = StringUtils.parseInt(sex);
			userInfo.setSex(sex_i);
		}
		// weixinNo is stored through the WeChat id setter.
		if(json.has("weixinNo")){
			String weixinNo =  json.optString("weixinNo");
			userInfo.setWeChatId(weixinNo);
		}
		// errorCode is kept as a string here, unlike GroupParser, which parses it to an int.
		if(json.has("errorCode")){
			String errorCode =  json.optString("errorCode");
			userInfo.setErrorCode(errorCode);
		}
		
		return userInfo;
	}
	
}
