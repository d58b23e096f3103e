/*
 * Holds one body-composition measurement as nine public strings, from date and weight to water,
 * with no checks.
 */
package com.galvevio.mobile.bean;

import java.io.Serializable;

public class BodyInfo implements Serializable {

	public String mDateTime;
	public String mWeight;
	public String mBmi;
	public String mBone;
	public String mCalorie;
	public String mFat;
	public String mMuscle;
	public String mVisceralFat;
	public String mWater;
}
