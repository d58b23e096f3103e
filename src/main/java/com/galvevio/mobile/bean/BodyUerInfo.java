/*
 * Ties a user's name, age, gender, height, health status and tip to one BodyInfo measurement, and
 * can print them as text.
 */
package com.galvevio.mobile.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

public class BodyUerInfo implements Serializable {
	
	public static final int HEALTH_STATUS_GOOD = 1; // 健康
	public static final int HEALTH_STATUS_SUB = 2; // 亚健康
	public static final int HEALTH_STATUS_THIN = 3;
	public static final int HEALTH_STATUS_BAD = 4; // 肥胖
	
	public BodyInfo mBodyInfo;
	public int mUserId;
	public String mUserName;
	/**
	 * transient keeps the Bitmap out of Java serialization, so a deserialized copy has a null
	 * photo.
	 */
	public transient Bitmap mUserPhotoBmp;
	public byte mGender;
	public byte mAge;
	public int mHeight;
	public int mHealthStatus;
	public String mTipText;
	
	/**
	 * Starting with an empty BodyInfo lets toString print its fields as null rather than skip
	 * them.
	 */
	public BodyUerInfo() {
		mBodyInfo = new BodyInfo();
	}
	
	private static final long serialVersionUID = -1925114272299021250L;

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("\nname:").append(mUserName);
		// Byte values print as decimal numbers, so an age of 30 appends "\nage:30".
		builder.append("\nage:").append(String.valueOf(mAge));
		builder.append("\ngender:").append(String.valueOf(mGender));
		if (null != mBodyInfo) {
			builder.append("\nWeight:").append(mBodyInfo.mWeight);
			builder.append(",\nbmi:").append(mBodyInfo.mBmi);
			builder.append(",\nwater:").append(mBodyInfo.mWater);
			builder.append(",\nmuscle:").append(mBodyInfo.mMuscle);
			builder.append(",\nVisceralFat:").append(mBodyInfo.mVisceralFat);
			builder.append(",\nCalorie:").append(mBodyInfo.mCalorie);
			builder.append(",\nBone:").append(mBodyInfo.mBone);
			builder.append(",\nFat:").append(mBodyInfo.mFat);
		}
		return builder.toString();
	}
}
