package com.galvevio.mobile.bean;

/**
 * One result from the body-composition scale, as BodyCompositionParser fills it. Weight, fat,
 * muscle and moisture are in tenths: a weight of 655 is 65.5 kg.
 */
public class BodyComposition {

	/** 0 data, 1 lid open, 2 weighing, 3 data error. */
	private int backType;
	private String testTime;
	private int sportsmanLevel;
	private int groupNumber;
	/** The sex bit from the scale, 0 or 1. */
	private int sex;
	private int age;
	/** Height in cm. */
	private int height;
	private int weight;
	private double bmi;
	private int fat;
	private int bone;
	private int muscle;
	private int visceralFatLevel;
	private int moisture;
	/** Basal metabolic rate. */
	private int bmr;

	public void setBackType(int backType) {
		this.backType = backType;
	}

	public void setTestTime(String testTime) {
		this.testTime = testTime;
	}

	public void setSportsmanLevel(int sportsmanLevel) {
		this.sportsmanLevel = sportsmanLevel;
	}

	public void setGroupNumber(int groupNumber) {
		this.groupNumber = groupNumber;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public double getBmi() {
		return bmi;
	}

	public void setBmi(double bmi) {
		this.bmi = bmi;
	}

	public int getFat() {
		return fat;
	}

	public void setFat(int fat) {
		this.fat = fat;
	}

	public int getBone() {
		return bone;
	}

	public void setBone(int bone) {
		this.bone = bone;
	}

	public int getMuscle() {
		return muscle;
	}

	public void setMuscle(int muscle) {
		this.muscle = muscle;
	}

	public int getVisceralFatLevel() {
		return visceralFatLevel;
	}

	public void setVisceralFatLevel(int visceralFatLevel) {
		this.visceralFatLevel = visceralFatLevel;
	}

	public int getMoisture() {
		return moisture;
	}

	public void setMoisture(int moisture) {
		this.moisture = moisture;
	}

	public int getBmr() {
		return bmr;
	}

	public void setBmr(int bmr) {
		this.bmr = bmr;
	}
}
