/*
 * Parses a login response into a LoginGroup by copying result, appToken and errorCode. It then
 * runs the version entry through the app-info sub-parser and adds the single item that parser
 * returns.
 */
package com.galvevio.mobile.parser;

import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.LoginGroup;
import com.galvevio.mobile.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginGroupParser extends AbstractParser<LoginGroup>{

    private Parser<? extends AutoType> mSubParser;

	public LoginGroupParser(AppInfoParser loginInfoParser) {
		super();
		this.mSubParser = loginInfoParser;
	}
	
	@Override
	public LoginGroup parse(JSONObject jsonObject) throws JSONException {
		LoginGroup group = new LoginGroup();
		if(jsonObject.has("result")){
			String result =  jsonObject.optString("result");
			boolean B_result =StringUtils.parseBoolean(result);
			group.setResult(B_result);
		}
		if(jsonObject.has("appToken")){
			String appToken =  jsonObject.optString("appToken");
			group.setAppToken(appToken);
		}
		if(jsonObject.has("errorCode")){
			String errorCode =  jsonObject.optString("errorCode");
			group.setErrorCode(errorCode);
		}
		if(jsonObject.has("version")){
			// version is read as text and parsed again, so it may arrive as a nested object or as
			// a string holding object JSON. Text that is not a JSON object throws JSONException.
			JSONObject jsonObject2 = new JSONObject(jsonObject.optString("version"));
		   parse(group,jsonObject2);
		}
		return group;
	}
	
	
	private void parse(LoginGroup<AutoType> group, JSONObject jsonObject) throws JSONException {
		AutoType type= mSubParser.parse(jsonObject);
		group.add(type);	
	
	}

	

}
