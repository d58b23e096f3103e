/*
 * Reads a generic result response. It keeps the result flag and the raw dataJson text, adds
 * authCode and accountId when that text is a JSON object, and stores the code entry as the error
 * code.
 */
package com.galvevio.mobile.parser;

import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultInfoParser extends AbstractParser<ResultInfo> {

	@Override
	public ResultInfo parse(JSONObject json) throws JSONException {
		ResultInfo resultInfo = new ResultInfo();
		String data = null;

		if (json.has("result")) {
			resultInfo.setResult(StringUtils.parseBoolean(json
					.optString("result")));
		}
		if (json.has("dataJson")) {
			data = json.optString("dataJson");
			resultInfo.setDataJson(data);

			// dataJson 可能不是 JSON 对象
			boolean isJson = true;
			// The first parse only probes. On failure the raw text is kept and the inner keys are
			// skipped; for example, dataJson "ok" sets only DataJson.
			try {
				new JSONObject(data);
			} catch (Exception e) {
				isJson = false;
			}
			if(isJson){
				JSONObject jsondata = new JSONObject(data);
				if (jsondata.has("authCode")) {
					String code = jsondata.optString("authCode");
					resultInfo.setAuthCode(code);
				}
				
				if (jsondata.has("accountId")) {
					String account = jsondata.optString("accountId");
					resultInfo.setAccountId(account);
				}
			}
		}

		// The error code is read from the key code, not errorCode.
		if (json.has("code")) {
			resultInfo.setErrorCode(json.optString("code"));
			if (resultInfo.getErrorCode() != null)
				System.out.println(resultInfo.getErrorCode());
		}
	
		return resultInfo;
	}

}
