/*
 * Reads an app-version reply into AppInfo. When their keys are missing, desc, downloadUrl, key and
 * versionName get an empty string and versionCode gets 0, while result and code are set only when
 * present.
 */
package com.galvevio.mobile.parser;

import com.galvevio.mobile.bean.AppInfo;
import com.galvevio.mobile.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AppInfoParser<br/>
 */
public class AppInfoParser extends AbstractParser<AppInfo> {

	@Override
	public AppInfo parse(JSONObject jsonObject) throws JSONException {
		AppInfo appInfo = new AppInfo();
        // The reply's success flag is stored as the result, parsed from its string form.
        if (jsonObject.has("success")) {
         	appInfo.setResult(StringUtils.parseBoolean(jsonObject.optString("success")));
         }
        if (jsonObject.has("code")) {
         	appInfo.setDesc(jsonObject.optString("code"));
         }
        // Because this runs after the code check, it decides the final desc: the desc text, or an
        // empty string when the key is absent.
        if (jsonObject.has("desc")) {
         	appInfo.setDesc(jsonObject.optString("desc"));
        } else {
        	appInfo.setDesc("");
        }
        if (jsonObject.has("downloadUrl")) {
        	appInfo.setDownloadUrl(jsonObject.optString("downloadUrl"));
        } else {
        	appInfo.setDownloadUrl("");
        }
        if (jsonObject.has("key")) {
        	appInfo.setKey(jsonObject.optString("key"));
        } else {
        	appInfo.setKey("");
        }
        if (jsonObject.has("versionCode")) {
        	appInfo.setVersionCode(StringUtils.parseInt(jsonObject.optString("versionCode")));
        } else {
        	appInfo.setVersionCode(0);
        }
        if (jsonObject.has("versionName")) {
        	appInfo.setVersionName(jsonObject.optString("versionName"));
        } else {
        	appInfo.setVersionName("");
        }
        if (jsonObject.has("code")) {
         	appInfo.setCode(jsonObject.optString("code"));
         }
        return appInfo;
	}
}
