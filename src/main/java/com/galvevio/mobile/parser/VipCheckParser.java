/*
 * Reads a VIP check response, keeping the result flag and, when present, the code entry as a
 * string.
 */
package com.galvevio.mobile.parser;

import com.galvevio.mobile.bean.VipCheckResultInfo;
import com.galvevio.mobile.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VipCheckParser extends AbstractParser<VipCheckResultInfo> {

	@Override
	public VipCheckResultInfo parse(JSONObject json) throws JSONException {

		VipCheckResultInfo userInfo = new VipCheckResultInfo();
		if (json.has("result")) {
			String result = json.optString("result");
			boolean B_result = StringUtils.parseBoolean(result);
			userInfo.setResult(B_result);
		}
		
		if (json.has("code")) {
			// code is kept as text without parsing, so any numeric meaning is left to the reader.
			String username = json.optString("code");
			userInfo.setCode(username);
		}

		return userInfo;
	}

}
