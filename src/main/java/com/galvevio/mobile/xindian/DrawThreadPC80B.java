package com.galvevio.mobile.xindian;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the live PC80B waveform. The view is also a Runnable: its run() loop redraws about every 40 ms until
 * Stop() is called.
 *
 * StaticReceive feeds the samples (one byte each, baseline 0x80). They are kept in a shared ring for drawing;
 * measuring samples are also appended to mECGBuffer as two lowercase hex characters each, the text the ECG page
 * uploads as ecgValue.
 */
public class DrawThreadPC80B extends View implements Runnable {

	/** Measuring samples as hex text, two lowercase characters per sample. */
	public static final StringBuffer mECGBuffer = new StringBuffer();

	static final int BASELINE = 0x80;
	static final float SAMPLE_RATE = 150f;
	static final float COUNTS_PER_MV = 25f;
	static final float PAPER_SPEED_MM_S = 25f;
	/** Millimetres per mV at gain 2 (x1). */
	static final float MM_PER_MV = 10f;
	static final int DEFAULT_GAIN = 2;

	private static final long FRAME_MS = 40;
	private static final int CAPACITY = 2048;
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	// Ring of the most recent samples, shared because StaticReceive has no view reference.
	private static final Object sLock = new Object();
	private static final int[] sWave = new int[CAPACITY];
	private static int sHead; // next write position
	private static int sCount;

	private final int[] mCopy = new int[CAPACITY];
	private final Path mPath = new Path();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private volatile boolean mPause = false;
	private volatile boolean mStop = false;
	private volatile int mGain = DEFAULT_GAIN;
	private Handler mHandler;

	public DrawThreadPC80B(Context context) {
		super(context);
		init();
	}

	public DrawThreadPC80B(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DrawThreadPC80B(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.rgb(0x20, 0x20, 0x20));
		mPaint.setStrokeWidth(Math.max(1f, BackGround.pxPerMm(getContext()) * 0.25f));
	}

	/**
	 * Adds samples from a frame.
	 *
	 * @param record also append them to mECGBuffer
	 */
	static void addSamples(byte[] src, int offset, int count, boolean record) {
		synchronized (sLock) {
			for (int i = 0; i < count; i++) {
				sWave[sHead] = src[offset + i] & 0xFF;
				sHead = (sHead + 1) % CAPACITY;
			}
			sCount = Math.min(CAPACITY, sCount + count);
		}
		if (record) {
			char[] text = new char[count * 2];
			for (int i = 0; i < count; i++) {
				int v = src[offset + i] & 0xFF;
				text[i * 2] = HEX[v >> 4];
				text[i * 2 + 1] = HEX[v & 0x0F];
			}
			mECGBuffer.append(text);
		}
	}

	/**
	 * Copies up to max of the most recent samples, oldest first.
	 *
	 * @return the number copied
	 */
	private static int copyRecent(int[] dst, int max) {
		synchronized (sLock) {
			int n = Math.min(Math.min(max, sCount), dst.length);
			int start = (sHead - n + CAPACITY) % CAPACITY;
			for (int i = 0; i < n; i++)
				dst[i] = sWave[(start + i) % CAPACITY];
			return n;
		}
	}

	public void setmHandler(Handler handler) {
		// Kept for the page; the view posts no messages.
		mHandler = handler;
	}

	public Handler getmHandler() {
		return mHandler;
	}

	public boolean isPause() {
		return mPause;
	}

	public void Pause() {
		mPause = true;
	}

	public void Continue() {
		mPause = false;
	}

	public boolean isStop() {
		return mStop;
	}

	public void Stop() {
		mStop = true;
	}

	/**
	 * Empties the drawn waveform (not mECGBuffer).
	 */
	public void cleanWaveData() {
		synchronized (sLock) {
			sHead = 0;
			sCount = 0;
		}
		postInvalidate();
	}

	/**
	 * @param gain 1 = x0.5, 2 = x1, 4 = x2; 0 or less means 2
	 */
	public void setGain(int gain) {
		mGain = gain <= 0 ? DEFAULT_GAIN : gain;
	}

	public int getGain() {
		return mGain;
	}

	@Override
	public void run() {
		while (!mStop) {
			if (!mPause)
				postInvalidate();
			try {
				Thread.sleep(FRAME_MS);
			} catch (InterruptedException e) {
				mStop = true;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		if (w <= 0 || h <= 0)
			return;
		float mm = BackGround.pxPerMm(getContext());
		float dx = mm * PAPER_SPEED_MM_S / SAMPLE_RATE;
		int n = copyRecent(mCopy, (int) (w / dx) + 1);
		if (n < 2)
			return;
		float yScale = mm * MM_PER_MV / COUNTS_PER_MV * mGain / DEFAULT_GAIN;
		float cy = h / 2f;
		mPath.reset();
		for (int i = 0; i < n; i++) {
			float x = i * dx;
			float y = cy - (mCopy[i] - BASELINE) * yScale;
			if (i == 0)
				mPath.moveTo(x, y);
			else
				mPath.lineTo(x, y);
		}
		canvas.drawPath(mPath, mPaint);
	}
}
