package com.galvevio.mobile.util;

public class JsonUtil2 {

	/**
	 * The JSON text of a map or a list, as JsonUtil writes it.
	 */
	public static String getJsonStringByEntity(Object entity) {
		return JsonUtil.getJsonStringByEntity(entity);
	}
}
