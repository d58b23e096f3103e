package com.galvevio.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file under plain string keys.
 */
public class PreferenceUtil {

	private static final String FILE_NAME = "anycheck_preference";
	private final SharedPreferences mPrefer;

	private PreferenceUtil(Context context) {
		mPrefer = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static PreferenceUtil getInstance(Context context) {
		return new PreferenceUtil(context);
	}

	public boolean getPreference(String key, boolean defValue) {
		return mPrefer.getBoolean(key, defValue);
	}

	public String getPreference(String key, String defValue) {
		return mPrefer.getString(key, defValue);
	}

	public int getPreference(String key, int defValue) {
		return mPrefer.getInt(key, defValue);
	}

	public void setPreference(String key, boolean value) {
		mPrefer.edit().putBoolean(key, value).commit();
	}

	public void setPreference(String key, String value) {
		mPrefer.edit().putString(key, value).commit();
	}

	public void setPreference(String key, int value) {
		mPrefer.edit().putInt(key, value).commit();
	}
}
