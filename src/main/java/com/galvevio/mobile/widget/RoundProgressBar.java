package com.galvevio.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * The round start button of the measuring pages: the record pages' disc, coloured green when a
 * device is connected and grey when not, with its text in the middle and, once set, the search
 * progress as an arc along its edge.
 */
public class RoundProgressBar extends com.galvevio.mobile.view.RoundProgressBar {

	private final Paint mArc = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mProgress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mArc.setStyle(Paint.Style.STROKE);
		mArc.setColor(0xaaffffff);
	}

	public void setCricleColor(int color) {
		setRoundColor(color);
	}

	/** Progress from 0 to 100. */
	public void setProgress(int progress) {
		mProgress = progress;
		postInvalidate();
	}

	/** The button's word as plain text, which the pages compare with their labels. */
	@Override
	public String getText() {
		return super.getText().toString();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = Math.min(getWidth(), getHeight()) / 20f;
		mArc.setStrokeWidth(stroke);
		canvas.drawArc(stroke, stroke, getWidth() - stroke, getHeight() - stroke, -90, 3.6f * mProgress, false, mArc);
	}
}
