/*
 * Static wrapper around one SharedPreferences instance. It stores login details, body
 * measurements, a BLE integer, the last update-check time, and the latest known version with its
 * file path. initialize must run before the plain getters and setters, since they dereference
 * mPrefer without a null check; terminate clears it again. Every writer calls commit, so each
 * value is written synchronously before the method returns. getSharedPref, getStringValue and
 * setString can instead open a separate preferences file named "update" and install it into the
 * same shared field.
 */
package com.galvevio.mobile.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvevio.mobile.util.StringUtils;

/**
 * 系统及自定义偏好设置
 */
public class AppPreference {

	private static final String PREFER_NAME = "AnyCheckAppPreference";
	private static final boolean AUTO_UPLOAD_DEFAULT = false;
	private static final String AUTO_UPLOAD_KEY = "auto_upload";

	private static final String USERNAME_DEFAULT = "";
	private static final String USERNAME_KEY = "username";

	private static final String PASSWORD_DEFAULT = "";
	private static final String PASSWORD_KEY = "password";

	private static final String AUTO_CODE_DEFAULT = "";
	private static final String AUTO_CODE_KEY = "authcode";

	private static final String LOGIN_ID_DEFAULT = "";
	private static final String LOGIN_ID_KEY = "loginid";

	private static final String GUID_DEFAULT = "";
	private static final String GUID_KEY = "guid";

	private static final String SEX = "sex";// 性别
	private static final String HEIGHT = "height";// 身高
	private static final String TEMPERATURE = "temperature";// 体温
	private static final String AGE = "age";// 年龄
	private static final String BLE = "BLE";

	private static final String BLUETOOTH_KEY = "BLUETOOTH_KEY";
	private static final boolean BLUETOOTH_KEY_DEFAULT = false;

	/**
	 * 最后检查更新包的时间
	 */
	private static final String LAST_CHECK_UPDATE_TIME = "last_check_update_time";

	/**
	 * Shared by every accessor; null before initialize and after terminate.
	 */
	private static SharedPreferences mPrefer;
	private static Context context;
	public final static String LASTEST_VERSION = "latest_version";

	public static void initialize(Context context) {
		AppPreference.context = context;
		mPrefer = context.getSharedPreferences(PREFER_NAME,
				Context.MODE_PRIVATE);
	}

	public static void terminate() {
		context = null;
		mPrefer = null;
	}

	public static Context getContext() {
		return context;
	}

	// 记录最后检查更新的时间
	public static void putLastCheckUpdateTime(long timemillis) {
		SharedPreferences.Editor editor = mPrefer.edit();
		editor.putLong(LAST_CHECK_UPDATE_TIME, timemillis);
		editor.commit();
	}

	public static long getLastCheckUpdateTime() {
		// Returns 0 when no check time has been recorded yet.
		return mPrefer.getLong(LAST_CHECK_UPDATE_TIME, 0l);
	}

	public static void putAccount(String username) {
		putString(USERNAME_KEY, username);
	}

	public static String getAccount() {
		return getString(USERNAME_KEY, USERNAME_DEFAULT);
	}

	public static void putPassword(String password) {
		putString(PASSWORD_KEY, password);
	}

	public static String getPassword() {
		return getString(PASSWORD_KEY, PASSWORD_DEFAULT);
	}

	public static void putAuthcode(String authcode) {
		putString(AUTO_CODE_KEY, authcode);
	}

	public static String getAuthcode() {
		return getString(AUTO_CODE_KEY, AUTO_CODE_DEFAULT);
	}

	public static void putLoginid(String loginid) {
		putString(LOGIN_ID_KEY, loginid);
	}

	public static String getLoginid() {
		return getString(LOGIN_ID_KEY, LOGIN_ID_DEFAULT);
	}

	public static void putGuid(String guid) {
		putString(GUID_KEY, guid);
	}

	public static String getGuid() {
		return getString(GUID_KEY, GUID_DEFAULT);
	}

	/**
	 * Each write opens its own editor and commits a single key, so consecutive puts are separate
	 * disk writes.
	 */
	private static void putString(String key, String value) {
		SharedPreferences.Editor editor = mPrefer.edit();
		editor.putString(key, value);
		editor.commit();
	}

	private static String getString(String key, String defValue) {
		return mPrefer.getString(key, defValue);
	}

	private static void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = mPrefer.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static void putBle(int ble) {
		SharedPreferences.Editor editor = mPrefer.edit();
		editor.putInt(BLE, ble);
		editor.commit();
	}

	public static int getBle() {
		return mPrefer.getInt(BLE, 0);
	}

	public static void putHeight(int height) {
		SharedPreferences.Editor editor = mPrefer.edit();
		editor.putInt(HEIGHT, height);
		editor.commit();
	}

	public static int getHeight() {
		return mPrefer.getInt(HEIGHT, 0);
	}

	public static void putAge(int age) {
		SharedPreferences.Editor editor = mPrefer.edit();
		editor.putInt(AGE, age);
		editor.commit();
	}

	public static int getTemprature() {
		return mPrefer.getInt(TEMPERATURE, 0);
	}

	public static void putTemperature(int temp) {
		SharedPreferences.Editor editor = mPrefer.edit();
		editor.putInt(TEMPERATURE, temp);
		editor.commit();
	}

	public static int getAge() {
		return mPrefer.getInt(AGE, 0);
	}

	public static void putSex(int sex) {
		SharedPreferences.Editor editor = mPrefer.edit();
		editor.putInt(SEX, sex);
		editor.commit();
	}

	public static int getSex() {
		return mPrefer.getInt(SEX, 0);
	}

	private static boolean getBoolean(String key, boolean defValue) {
		return mPrefer.getBoolean(key, defValue);
	}

	/**
	 * 记录最新版本序列号
	 */
	public void putLatestVersion(String version) {
		SharedPreferences.Editor editor = mPrefer.edit();
		editor.putString(LASTEST_VERSION, version);
		editor.commit();
	}

	/**
	 * 获取最新版本序列号
	 */
	public static String getLatestVersion() {
		// Null when no version has been stored; the file-path methods then save or return nothing.
		return mPrefer.getString(LASTEST_VERSION, null);
	}

	/**
	 * 保存文件路径
	 */
	public static void putLatestVersionFilePath(String filePath) {
		String version = getLatestVersion();
		if (!StringUtils.isEmpty(version)) {
			SharedPreferences.Editor editor = mPrefer.edit();
			editor.putString(version, filePath);
			editor.commit();
		}

	}

	/**
	 * Looks the path up under the current version key, so storing a newer version hides the path
	 * saved for the previous one.
	 */
	public static String getLatestVersionFilePath() {
		String version = getLatestVersion();
		if (!StringUtils.isEmpty(version)) {
			return mPrefer.getString(version, null);
		} else {
			return null;
		}

	}

	/**
	 * Replaces the shared mPrefer with the "update" file of the application context. Every other
	 * accessor here then reads and writes that file until initialize runs again.
	 */
	public static SharedPreferences getSharedPref(Context context) {
		mPrefer = context.getApplicationContext().getSharedPreferences(
				"update", Context.MODE_PRIVATE);

		return mPrefer;
	}

	/**
	 * Opens the "update" file only when mPrefer is still null; returns null for a missing key.
	 */
	public static String getStringValue(Context context, String key) {
		if (mPrefer == null)
			mPrefer = getSharedPref(context);
		return mPrefer.getString(key, null);
	}

	/**
	 * Same lazy opening as getStringValue, then commits the single key.
	 */
	public static void setString(Context context, String key, String value) {
		if (mPrefer == null) {
			mPrefer = getSharedPref(context);
		}
		mPrefer.edit().putString(key, value).commit();
	}

	/**
	 * Private constructor keeps the class from being instantiated outside itself.
	 */
	private AppPreference() {

	}

}
