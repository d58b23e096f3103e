package com.galvevio.mobile.util;

import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.error.AnyCheckException;
import com.galvevio.mobile.parser.Parser;
import com.google.gson.Gson;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/**
	 * Parses a reply body with the given parser. Text that is not a JSON object throws
	 * AnyCheckException, so the request ends as a failure instead of a null result.
	 */
	public static AutoType consume(Parser<? extends AutoType> parser, String content)
			throws AnyCheckException, IOException {
		if (content == null) {
			throw new AnyCheckException("Empty reply");
		}
		try {
			return parser.parse(new JSONObject(content));
		} catch (JSONException e) {
			throw new AnyCheckException("Malformed reply: " + e.getMessage());
		}
	}

	/**
	 * The JSON text of a map, list or bean, field by field; lists of beans keep their fields.
	 */
	public static String getJsonStringByEntity(Object entity) {
		return new Gson().toJson(entity);
	}
}
