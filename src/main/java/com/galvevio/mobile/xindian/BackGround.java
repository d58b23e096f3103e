package com.galvevio.mobile.xindian;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * ECG paper behind DrawThreadPC80B: 1 mm and 5 mm grid lines and, at the left, a 1 mV calibration pulse whose
 * height follows the gain (10 mm at gain 2).
 */
public class BackGround extends View {

	private final Paint mMinor = new Paint();
	private final Paint mMajor = new Paint();
	private final Paint mPulse = new Paint(Paint.ANTI_ALIAS_FLAG);
	private volatile int mGain = DrawThreadPC80B.DEFAULT_GAIN;

	public BackGround(Context context) {
		super(context);
		init();
	}

	public BackGround(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BackGround(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mMinor.setColor(Color.rgb(0xF6, 0xD0, 0xD0));
		mMinor.setStrokeWidth(1f);
		mMajor.setColor(Color.rgb(0xE8, 0x96, 0x96));
		mMajor.setStrokeWidth(2f);
		mPulse.setColor(Color.rgb(0x20, 0x20, 0x20));
		mPulse.setStyle(Paint.Style.STROKE);
		mPulse.setStrokeWidth(2f);
	}

	/**
	 * Pixels per millimetre of the screen, shared with DrawThreadPC80B so both use one scale.
	 */
	static float pxPerMm(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float dpi = dm.xdpi > 0 ? dm.xdpi : dm.density * 160f;
		if (dpi <= 0)
			dpi = 160f;
		return dpi / 25.4f;
	}

	/**
	 * @param gain 1 = x0.5, 2 = x1, 4 = x2; 0 or less means 2
	 */
	public void setGain(int gain) {
		int g = gain <= 0 ? DrawThreadPC80B.DEFAULT_GAIN : gain;
		if (g != mGain) {
			mGain = g;
			postInvalidate();
		}
	}

	public int getGain() {
		return mGain;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		if (w <= 0 || h <= 0)
			return;
		canvas.drawColor(Color.rgb(0xFF, 0xF7, 0xF7));
		float mm = pxPerMm(getContext());
		int i = 0;
		for (float x = 0; x <= w; x += mm, i++)
			canvas.drawLine(x, 0, x, h, i % 5 == 0 ? mMajor : mMinor);
		i = 0;
		for (float y = 0; y <= h; y += mm, i++)
			canvas.drawLine(0, y, w, y, i % 5 == 0 ? mMajor : mMinor);

		// Calibration pulse: 2 mm baseline, 5 mm at 1 mV, 2 mm baseline.
		float cy = h / 2f;
		float top = cy - mm * DrawThreadPC80B.MM_PER_MV * mGain / DrawThreadPC80B.DEFAULT_GAIN;
		float x0 = mm;
		float x1 = x0 + 2 * mm;
		float x2 = x1 + 5 * mm;
		float x3 = x2 + 2 * mm;
		canvas.drawLine(x0, cy, x1, cy, mPulse);
		canvas.drawLine(x1, cy, x1, top, mPulse);
		canvas.drawLine(x1, top, x2, top, mPulse);
		canvas.drawLine(x2, top, x2, cy, mPulse);
		canvas.drawLine(x2, cy, x3, cy, mPulse);
	}
}
