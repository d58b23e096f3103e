package com.galvevio.mobile.pedometer;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Counts steps from the accelerometer and reports steps, pace, distance, speed, calories and an
 * elapsed-time tick to one registered callback. Sensor events and the tick arrive on the main
 * thread, so every callback runs there.
 */
public class StepService extends Service {

	private static final String TAG = "Pedometer";

	/** Acceleration magnitude (m/s², gravity included) a peak must exceed to count as a step. */
	public static final float STEP_THRESHOLD = 11.5f;
	/** Shortest time between two counted steps. */
	public static final long MIN_STEP_INTERVAL_MS = 250;
	/** Period of timersChanged. */
	public static final long TIMER_INTERVAL_MS = 1000;
	/** Shortest time between two spoken calorie totals. */
	public static final long SPEAK_INTERVAL_MS = 60000;
	/** Number of recent steps the pace is averaged over. */
	private static final int PACE_WINDOW = 10;

	private static final float CM_PER_KM = 100000f;
	private static final float INCHES_PER_MILE = 63360f;

	public interface ICallback {
		public void stepsChanged(int value);

		public void paceChanged(int value);

		public void distanceChanged(float value);

		public void speedChanged(float value);

		public void caloriesChanged(float value);

		public void timersChanged(float value);
	}

	public class StepBinder extends Binder {
		public StepService getService() {
			return StepService.this;
		}
	}

	private final IBinder mBinder = new StepBinder();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private PedometerSettings mSettings;
	private Utils mUtils;
	private SensorManager mSensorManager;
	private CaloriesNotifier mCaloriesNotifier;
	private SpeakingTimer mSpeakingTimer;
	private ICallback mCallback;

	private boolean mIsMetric;
	private float mStepLength;

	private int mSteps;
	private int mPace;
	private float mDistance;
	private float mSpeed;
	private float mCalories;
	private long mTimerStart;

	// Step detector state
	private boolean mWasBelow = false;
	private long mLastStepTime = -1;
	private final long[] mStepTimes = new long[PACE_WINDOW];
	private int mStepTimeCount = 0;

	private final SensorEventListener mSensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor != null
					&& event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
				return;
			}
			if (event.values == null || event.values.length < 3) {
				return;
			}
			// Event timestamps are in nanoseconds; events without one use the clock.
			long time = event.timestamp > 0 ? event.timestamp / 1000000
					: SystemClock.elapsedRealtime();
			onAcceleration(event.values[0], event.values[1], event.values[2],
					time);
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	private final CaloriesNotifier.Listener mCaloriesListener = new CaloriesNotifier.Listener() {
		public void valueChanged(float value) {
			mCalories = value;
			if (mCallback != null) {
				mCallback.caloriesChanged(value);
			}
		}

		public void passValue() {
		}
	};

	private final Runnable mTimerTick = new Runnable() {
		@Override
		public void run() {
			if (mCallback != null) {
				mCallback.timersChanged((SystemClock.elapsedRealtime() - mTimerStart) / 1000f);
			}
			mHandler.postDelayed(this, TIMER_INTERVAL_MS);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mSettings = new PedometerSettings(
				PreferenceManager.getDefaultSharedPreferences(this));
		mSettings.setServiceRunning(true);
		mUtils = new Utils(this);
		mIsMetric = mSettings.isMetric();
		mStepLength = mSettings.getStepLength();

		mCaloriesNotifier = new CaloriesNotifier(mCaloriesListener, mSettings,
				mUtils);
		mSpeakingTimer = new SpeakingTimer(SPEAK_INTERVAL_MS);
		mSpeakingTimer.addListener(mCaloriesNotifier);

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		if (mSensorManager != null) {
			// A missing sensor is passed on as null; SensorManager then refuses the registration.
			Sensor accelerometer = mSensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (accelerometer == null) {
				Log.w(TAG, "No accelerometer");
			}
			mSensorManager.registerListener(mSensorListener, accelerometer,
					SensorManager.SENSOR_DELAY_GAME);
		}

		mTimerStart = SystemClock.elapsedRealtime();
		mHandler.postDelayed(mTimerTick, TIMER_INTERVAL_MS);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(mTimerTick);
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(mSensorListener);
		}
		mSettings.setServiceRunning(false);
		mUtils.shutdown();
		mCallback = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public void registerCallback(ICallback callback) {
		mCallback = callback;
	}

	/** Reads the settings again and reports all current values to the callback. */
	public void reloadSettings() {
		mIsMetric = mSettings.isMetric();
		mStepLength = mSettings.getStepLength();
		mCaloriesNotifier.reloadSettings();
		updateDistanceAndSpeed();
		reportValues();
	}

	/**
	 * Starts counting from zero. Calories are reset without a report, as CaloriesNotifier does.
	 */
	public void resetValues() {
		mSteps = 0;
		mPace = 0;
		mDistance = 0;
		mSpeed = 0;
		mStepTimeCount = 0;
		mLastStepTime = -1;
		mTimerStart = SystemClock.elapsedRealtime();
		mCaloriesNotifier.resetValues();
		mCalories = 0;
		reportValues();
	}

	public int getSteps() {
		return mSteps;
	}

	public int getPace() {
		return mPace;
	}

	public float getDistance() {
		return mDistance;
	}

	public float getSpeed() {
		return mSpeed;
	}

	public float getCalories() {
		return mCalories;
	}

	/**
	 * Peak detector: a step is counted when the magnitude rises above STEP_THRESHOLD after a
	 * sample below it, and at least MIN_STEP_INTERVAL_MS after the previous step.
	 */
	void onAcceleration(float x, float y, float z, long timeMillis) {
		float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
		if (magnitude < STEP_THRESHOLD) {
			mWasBelow = true;
			return;
		}
		if (!mWasBelow) {
			return;
		}
		// The crossing is used up even when it comes too soon, so one peak never counts twice.
		mWasBelow = false;
		// A time before the previous step means another time base (event stamps against the
		// clock), so that step does not block this one.
		long sinceLast = timeMillis - mLastStepTime;
		if (mLastStepTime >= 0 && sinceLast >= 0 && sinceLast < MIN_STEP_INTERVAL_MS) {
			return;
		}
		mLastStepTime = timeMillis;
		onStep(timeMillis);
	}

	private void onStep(long timeMillis) {
		mSteps++;
		addStepTime(timeMillis);
		updatePace();
		updateDistanceAndSpeed();
		reportValues();
		mCaloriesNotifier.onStep();
		mSpeakingTimer.onStep();
	}

	private void addStepTime(long timeMillis) {
		if (mStepTimeCount < PACE_WINDOW) {
			mStepTimes[mStepTimeCount++] = timeMillis;
		} else {
			System.arraycopy(mStepTimes, 1, mStepTimes, 0, PACE_WINDOW - 1);
			mStepTimes[PACE_WINDOW - 1] = timeMillis;
		}
	}

	/** Steps per minute over the recent steps; 0 until two steps are known. */
	private void updatePace() {
		if (mStepTimeCount < 2) {
			mPace = 0;
			return;
		}
		long span = mStepTimes[mStepTimeCount - 1] - mStepTimes[0];
		mPace = span > 0 ? Math.round(60000f * (mStepTimeCount - 1) / span) : 0;
	}

	/** Distance in km (metric) or miles; speed in km/h or mph. */
	private void updateDistanceAndSpeed() {
		float unit = mIsMetric ? CM_PER_KM : INCHES_PER_MILE;
		mDistance = (float) ((double) mSteps * mStepLength / unit);
		mSpeed = mPace * mStepLength * 60f / unit;
	}

	/** Calories are reported separately, through CaloriesNotifier. */
	private void reportValues() {
		if (mCallback == null) {
			return;
		}
		mCallback.stepsChanged(mSteps);
		mCallback.paceChanged(mPace);
		mCallback.distanceChanged(mDistance);
		mCallback.speedChanged(mSpeed);
	}
}
