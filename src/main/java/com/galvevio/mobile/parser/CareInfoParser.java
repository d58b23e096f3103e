/*
 * Builds a CareInfo from an analysis reply. result and level are parsed from their string form,
 * errorCode and analysisResult are copied as text, and the advices array becomes a map from
 * position to text.
 */
package com.galvevio.mobile.parser;

import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.CareInfo;
import com.galvevio.mobile.util.StringUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CareInfoParser extends AbstractParser<CareInfo> {

    private Parser<? extends AutoType> mSubParser;
    
    @Override
    public CareInfo<AutoType> parse(JSONObject jsonObject) throws JSONException {
        CareInfo pushNotice = new CareInfo();
        if (jsonObject.has("result")) {
        	pushNotice.setResult(StringUtils.parseBoolean(jsonObject.optString("result")));
        }
        if (jsonObject.has("level")) {
        	pushNotice.setLevel(StringUtils.parseInt(jsonObject.optString("level")));
        }
        if (jsonObject.has("errorCode")) {
        	pushNotice.setErrorCode(jsonObject.optString("errorCode"));
        }
        if (jsonObject.has("analysisResult")) {
        	pushNotice.setHealthAdvice(jsonObject.optString("analysisResult"));
        }
        // Keys run from 0 to length-1 in array order, and each element's toString is stored, so
        // ["rest","walk"] gives {0=rest, 1=walk}. Without the key, no advice map is set.
        if(jsonObject.has("advices")){
            JSONArray news = jsonObject.getJSONArray("advices");
            HashMap<Integer, String> hashMap = new HashMap<Integer, String>();
            for(int i=0; i<news.length(); i++ ){
                Object oj = news.get(i);
                String text =oj.toString();
                hashMap.put(i, text);
            }
            pushNotice.setAdvice(hashMap);      //把hashmap 给advice
        }
       
        return pushNotice;
    }



}
