/*
 * Contract for turning one JSON object into a typed AutoType bean.
 */
package com.galvevio.mobile.parser;

import com.galvevio.mobile.bean.AutoType;

import org.json.JSONException;
import org.json.JSONObject;

public interface Parser<T extends AutoType> {
	
	public T parse(JSONObject jsonObject) throws JSONException;
	
}
