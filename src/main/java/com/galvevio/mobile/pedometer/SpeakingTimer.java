package com.galvevio.mobile.pedometer;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners to speak at most once per interval. It is driven by steps, so nothing is
 * spoken while the user stands still.
 */
public class SpeakingTimer implements StepListener {

	public interface Listener {
		public void speak();
	}

	private final long mIntervalMillis;
	private long mLastSpeakTime;
	private final List<Listener> mListeners = new ArrayList<Listener>();

	public SpeakingTimer(long intervalMillis) {
		mIntervalMillis = intervalMillis;
		mLastSpeakTime = SystemClock.elapsedRealtime();
	}

	public void addListener(Listener listener) {
		mListeners.add(listener);
	}

	public void onStep() {
		long now = SystemClock.elapsedRealtime();
		if (now - mLastSpeakTime >= mIntervalMillis) {
			mLastSpeakTime = now;
			for (Listener listener : mListeners) {
				listener.speak();
			}
		}
	}

	public void passValue() {
	}
}
