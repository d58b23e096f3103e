package com.galvevio.mobile.bean;

/**
 * A saved sign-in: one row of the account table (name, password, remenber "true"/"false", time).
 */
public class Accounts {

	private String name;
	private String password;
	private String remenber;
	private long time;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRemenber() {
		return remenber;
	}

	public void setRemenber(String remenber) {
		this.remenber = remenber;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
