package com.galvevio.mobile;

import java.util.HashMap;
import java.util.Map;

/**
 * Values a screen keeps for the business step it is in, by name.
 */
public class ClientContext {

	private final Map<String, Object> businessData = new HashMap<String, Object>();

	public static ClientContext createClientContext() {
		return new ClientContext();
	}

	public void addBusinessData(String key, Object value) {
		businessData.put(key, value);
	}

	public Object getBusinessData(String key) {
		return businessData.get(key);
	}
}
