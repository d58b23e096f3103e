package com.galvevio.mobile.bean;

import java.util.HashMap;

/**
 * Health advice filled by CareInfoParser and shown by AdviceUtil: a level (1 green, 2 yellow,
 * 3 red), the analysis text and the advice items keyed by their index.
 */
public class CareInfo<T extends AutoType> extends Group<T> {

	private static final long serialVersionUID = 1L;
	private int level;
	private String healthAdvice;
	private HashMap<Integer, String> advice = new HashMap<Integer, String>();

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getHealthAdvice() {
		return healthAdvice;
	}

	public void setHealthAdvice(String healthAdvice) {
		this.healthAdvice = healthAdvice;
	}

	public HashMap<Integer, String> getAdvice() {
		return advice;
	}

	public void setAdvice(HashMap<Integer, String> advice) {
		this.advice = advice;
	}
}
