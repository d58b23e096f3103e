package com.galvevio.mobile.pedometer;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

/**
 * Speaks short messages through text-to-speech. The engine is created on the first say(), and
 * text asked for before it is ready is spoken once initialisation succeeds.
 */
public class Utils {

	private static final String TAG = "Pedometer";

	private final Context mContext;
	private TextToSpeech mTts;
	private boolean mReady = false;
	private String mPending;

	public Utils(Context context) {
		mContext = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
	}

	public void say(String text) {
		if (text == null || text.length() == 0) {
			return;
		}
		if (mTts == null) {
			mPending = text;
			mTts = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					onTtsInit(status);
				}
			});
			return;
		}
		if (mReady) {
			mTts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
		} else {
			mPending = text;
		}
	}

	private void onTtsInit(int status) {
		if (mTts == null) {
			return;
		}
		if (status != TextToSpeech.SUCCESS) {
			Log.w(TAG, "Text-to-speech not available");
			return;
		}
		mTts.setLanguage(Locale.getDefault());
		mReady = true;
		if (mPending != null) {
			mTts.speak(mPending, TextToSpeech.QUEUE_ADD, null, null);
			mPending = null;
		}
	}

	/** Releases the speech engine; a later say() creates a new one. */
	public void shutdown() {
		if (mTts != null) {
			mTts.shutdown();
			mTts = null;
		}
		mReady = false;
		mPending = null;
	}
}
