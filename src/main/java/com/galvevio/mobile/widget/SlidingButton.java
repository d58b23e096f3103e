package com.galvevio.mobile.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * The knob of the lock window. The activity hands it its touch events: a touch that starts on the
 * knob drags it along the slot, and letting go at the slot's end completes the slide.
 */
public class SlidingButton extends TextView {

	private boolean mTracking;
	private float mDownX;

	public SlidingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns true when a drag is released with the knob at the end of a slot of the given width.
	 */
	public boolean handleActivityEvent(MotionEvent event, int width) {
		int end = Math.max(0, width - getWidth());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Rect rect = new Rect();
			mTracking = getGlobalVisibleRect(rect) && rect.contains((int) event.getRawX(), (int) event.getRawY());
			mDownX = event.getRawX();
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mTracking) {
				setTranslationX(Math.max(0, Math.min(end, event.getRawX() - mDownX)));
			}
			return false;
		case MotionEvent.ACTION_UP:
			boolean done = mTracking && event.getRawX() - mDownX >= end;
			reset();
			return done;
		default:
			reset();
			return false;
		}
	}

	public void reset() {
		mTracking = false;
		setTranslationX(0);
	}
}
