/*
 * Keeps a running calorie total for the pedometer. Each onStep adds an amount scaled by the cached
 * body weight, the step length and a running or walking factor, then pushes the total to one
 * Listener as a float. Settings are cached from PedometerSettings by reloadSettings. The
 * constructor calls reloadSettings, so the listener must be non-null and is notified once during
 * construction. speak reads the same total for voice output.
 */
package com.galvevio.mobile.pedometer;

/**
 * This class calculates calories burnt from the distance traveled.
 *
 */
public class CaloriesNotifier implements StepListener, SpeakingTimer.Listener {
	public interface Listener {
		public void valueChanged(float value);

		public void passValue();
	}

	Utils mUtils;
	boolean mIsMetric;
	boolean mIsRunning;
	float mStepLength;
	float mBodyWeight;
	private double mCalories = 0;
	PedometerSettings mSettings;

	private Listener mListener;

	private static double METRIC_RUNNING_FACTOR = 1.02784823;
	private static double IMPERIAL_RUNNING_FACTOR = 0.75031498;
	private static double METRIC_WALKING_FACTOR = 0.708;
	private static double IMPERIAL_WALKING_FACTOR = 0.517;

	public CaloriesNotifier(Listener listener, PedometerSettings settings,
			Utils utils) {
		mListener = listener;
		mUtils = utils;
		mSettings = settings;
		reloadSettings();
	}

	public void setCalories(float calories) {
		mCalories = calories;
		notifyListener();
	}

	public void reloadSettings() {
		mIsMetric = mSettings.isMetric();
		mIsRunning = mSettings.isRunning();
		mStepLength = mSettings.getStepLength();
		mBodyWeight = mSettings.getBodyWeight();
		notifyListener();
	}

	/**
	 * Clears the total without notifying the listener, so the shown value changes only on the next
	 * step or setCalories.
	 */
	public void resetValues() {
		mCalories = 0;
	}

	public void isMetric(boolean isMetric) {
		mIsMetric = isMetric;
	}

	public void setStepLength(float stepLength) {
		mStepLength = stepLength;
	}

	/**
	 * Per-step increment, e.g. running with weight 60 and step length 75 gives 1.02784823 * 4500 /
	 * 100000 ≈ 0.0463. Walking with the same numbers gives 0.708 * 4500 / 100000 ≈ 0.0319.
	 */
	public void onStep() {
		mCalories += (mIsRunning ? METRIC_RUNNING_FACTOR
				: METRIC_WALKING_FACTOR) * mBodyWeight * mStepLength / 100000;
		System.out
				.println(mBodyWeight + "------------------mBodyWeight");
		System.out.println(METRIC_RUNNING_FACTOR
				+ "------------------METRIC_RUNNING_FACTOR");
		System.out.println(METRIC_WALKING_FACTOR
				+ "------------------METRIC_WALKING_FACTOR");
		System.out.println(mCalories + "------------------mCalories");
		notifyListener();
	}

	private void notifyListener() {
		mListener.valueChanged((float) mCalories);
		System.out.println(mCalories + "------------------mmmm");

	}

	public void passValue() {

	}

	/**
	 * 语音合成函数
	 */
	public void speak() {
		if (mSettings.shouldTellCalories()) {
			if (mCalories > 0) {
				// The cast truncates, so a total of 12.9 is spoken as 12.
				mUtils.say(((int) mCalories) + " calories burned");
			}
		}
	}

}
