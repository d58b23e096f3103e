package com.galvevio.mobile.bean;

/**
 * An account's newest stored position as the server sends it in dataJson, read with Gson;
 * position is "latitude,longitude".
 */
public class FamilyPosition {

	private String position;

	public String getPosition() {
		return position;
	}
}
