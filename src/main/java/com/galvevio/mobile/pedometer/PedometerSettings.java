package com.galvevio.mobile.pedometer;

import android.content.SharedPreferences;

/**
 * Pedometer settings kept in the given SharedPreferences. Step length is in centimetres when
 * metric and in inches otherwise; body weight is in kilograms.
 */
public class PedometerSettings {

	private static final String KEY_SERVICE_RUNNING = "pedometer_service_running";
	private static final String KEY_BODY_WEIGHT = "pedometer_body_weight";
	private static final String KEY_METRIC = "pedometer_metric";
	private static final String KEY_RUNNING = "pedometer_running";
	private static final String KEY_STEP_LENGTH = "pedometer_step_length";
	private static final String KEY_TELL_CALORIES = "pedometer_tell_calories";

	public static final float DEFAULT_BODY_WEIGHT = 60f;
	public static final float DEFAULT_STEP_LENGTH = 70f;

	private final SharedPreferences mSettings;

	public PedometerSettings(SharedPreferences settings) {
		mSettings = settings;
	}

	/** True while a StepService instance is alive (set in its onCreate, cleared in onDestroy). */
	public boolean isServiceRunning() {
		return mSettings.getBoolean(KEY_SERVICE_RUNNING, false);
	}

	public void setServiceRunning(boolean running) {
		mSettings.edit().putBoolean(KEY_SERVICE_RUNNING, running).apply();
	}

	public void clearServiceRunning() {
		setServiceRunning(false);
	}

	public void setBodyWeight(float weight) {
		mSettings.edit().putFloat(KEY_BODY_WEIGHT, weight).apply();
	}

	public float getBodyWeight() {
		return mSettings.getFloat(KEY_BODY_WEIGHT, DEFAULT_BODY_WEIGHT);
	}

	public boolean isMetric() {
		return mSettings.getBoolean(KEY_METRIC, true);
	}

	/** True for running, false for walking; it selects the calorie factor. */
	public boolean isRunning() {
		return mSettings.getBoolean(KEY_RUNNING, false);
	}

	public float getStepLength() {
		return mSettings.getFloat(KEY_STEP_LENGTH, DEFAULT_STEP_LENGTH);
	}

	public boolean shouldTellCalories() {
		return mSettings.getBoolean(KEY_TELL_CALORIES, false);
	}
}
