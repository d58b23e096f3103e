/*
 * Reads a VIP list response, keeping only the result flag and the raw dataJson text.
 */
package com.galvevio.mobile.parser;

import com.galvevio.mobile.bean.viplistResultInfo;
import com.galvevio.mobile.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class viplistResultInfoParser extends AbstractParser<viplistResultInfo> {

	@Override
	public viplistResultInfo parse(JSONObject json) throws JSONException {
		viplistResultInfo resultInfo = new viplistResultInfo();
		String data = null;

		if (json.has("result")) {
			resultInfo.setResult(StringUtils.parseBoolean(json
					.optString("result")));
		}
		if (json.has("dataJson")) {
			// Unlike ResultInfoParser, this parser never probes or splits dataJson; it stores the
			// text exactly as optString returns it.
			data = json.optString("dataJson");
			resultInfo.setDataJson(data);
		}
		return resultInfo;
	}

}
