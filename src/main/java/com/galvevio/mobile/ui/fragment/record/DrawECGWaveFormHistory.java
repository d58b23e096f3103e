/*
 * Draws an ECG trace on a transparent SurfaceView that sits above other views, over a grey grid on
 * white. When the surface is created, the constructor's callback paints the empty grid. InitCanvas
 * must run before CleanCanvas, and DrawtoView calls it itself while the holder is still null.
 * DrawtoView keeps the newest samples that fit the width and builds line segments with scaleX
 * pixels per sample. It then repaints background, grid and trace in one lock and post. Width and
 * height are cached by InitCanvas, but the grid reads the live view size.
 */
package com.galvevio.mobile.ui.fragment.record;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class DrawECGWaveFormHistory {

	private SurfaceView sfv;
	private SurfaceHolder sfh;
	private Paint mPaint;
	private int sfWidth;
	private int sfHeight;
	/**
	 * Start point of the first segment. DrawtoView resets it on every call to x 0 and the vertical
	 * middle.
	 */
	private int tmpX = 0, tmpY = 0;

	/**
	 * Horizontal pixels per sample, and the divisor in getMaxNumber, so it must not be zero.
	 */
	private int scaleX = 1;
	private int scaleY = 1;// 纵坐标刻度

	/**
	 * Grid cell size in pixels, used for both the horizontal and the vertical lines in
	 * drawBgTable.
	 */
	int tableSize = 20; // 表格边长 20px

	public DrawECGWaveFormHistory(SurfaceView msfv) {
		this.sfv = msfv;
		sfv.setZOrderOnTop(true);
		sfv.getHolder().setFormat(PixelFormat.TRANSPARENT);

		msfv.getHolder().addCallback(new SurfaceHolder.Callback() {

			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}

			public void surfaceCreated(SurfaceHolder holder) {
				Canvas mCanvas = holder.lockCanvas(new Rect(0, 0, sfv.getWidth(), sfv.getHeight()));
				mCanvas.drawColor(Color.WHITE);
				drawBgTable(mCanvas);
				holder.unlockCanvasAndPost(mCanvas);
			}

			public void surfaceDestroyed(SurfaceHolder holder) {
			}
		});
	}

	/**
	 * Reads the live view width, so before layout it returns 0.
	 */
	public int getMaxNumber() {
		return sfv.getWidth() / scaleX;
	}

	public void InitCanvas() {
		sfh = sfv.getHolder();
		sfHeight = sfv.getHeight();
		sfWidth = sfv.getWidth();
		mPaint = new Paint();
		mPaint.setColor(Color.GREEN);
		mPaint.setStrokeWidth(2.0f);
		mPaint.setAntiAlias(true);
	}

	public void CleanCanvas() {
		Canvas mCanvas = sfh.lockCanvas(new Rect(0, 0, sfv.getWidth(), sfv
				.getHeight()));
		mCanvas.drawColor(Color.WHITE);
		sfh.unlockCanvasAndPost(mCanvas);
	}

	public synchronized void DrawtoView(List<Integer> ECGDataList) {

		if (sfh == null) {
			InitCanvas();
		}
		tmpX = 0;
		tmpY = sfHeight / 2;
		float ECGValue = 0;
		System.out.println(sfWidth + "----------------------sfWidth");
		// For example, with sfWidth 720 and scaleX 1, 1000 samples keep indexes 280 to 999, oldest
		// first, because each one is inserted at the front while walking backwards.
		int maxNumber = sfWidth / scaleX;
		List<Integer> drawData = new ArrayList<Integer>();
		int size = ECGDataList.size();
		if (size > maxNumber) {

			for (int i = 0; i < maxNumber; i++) {
				
				try {
					
					int index = size - 1 - i;
					
					drawData.add(0,ECGDataList.get(index));
					
				} catch (Exception e) {
					System.out.println("  drawData.add(0, ECGDataList.g------------");
					return;
					
				}
				
				

			}
		} else {
			// When everything fits, the caller's own list is drawn, not a copy.
			drawData = ECGDataList;
		}

		int ptsNumber = drawData.size();
		int posLst = 0;
		// drawData never holds more than sfWidth/scaleX samples, so the inner loop reaches the end
		// of the list before the width limit and the body runs once.
		while (posLst < ptsNumber) {

			// drawLines reads four floats per segment. Each sample writes the end of its own
			// segment and the start of the next one, so segment k runs from sample k-1 to sample
			// k, and segment 0 starts at the middle left.
			float[] drawPoints = new float[4 * ptsNumber];
			if (tmpX == 0) {
				drawPoints[0] = 0;
				drawPoints[1] = tmpY;
			} else {
				drawPoints[0] = tmpX;
				drawPoints[1] = tmpY;
			}

			for (int posCan = tmpX; posCan < sfWidth && posLst < ptsNumber; posCan = posCan
					+ scaleX) {
				try {
					// Value 0 sits 10px above the bottom and larger values go up. On a 400px view,
					// value 100 gives y = 290.
					ECGValue = -drawData.get(posLst).intValue()
							* scaleY+ sfHeight - 10;
				} catch (Exception e) {
					e.printStackTrace();
					posLst++;
					continue;
				}

				drawPoints[posLst * 4 + 2] = posCan;
				drawPoints[posLst * 4 + 3] = ECGValue;
				// The last sample has no following segment, and this guard keeps the write inside
				// the 4*ptsNumber array.
				if (posLst < ptsNumber - 1) {
					drawPoints[posLst * 4 + 4] = posCan;
					drawPoints[posLst * 4 + 5] = ECGValue;
				}
				posLst++;

			}

			Canvas mCanvas = sfh.lockCanvas(new Rect(0, 0, sfv.getWidth(), sfv
					.getHeight()));
			// lockCanvas returns null when the surface is not available, and the frame is then
			// dropped.
			if (mCanvas != null) {
				mCanvas.drawColor(Color.WHITE);
				drawBgTable(mCanvas);
				mCanvas.drawLines(drawPoints, mPaint);
				sfh.unlockCanvasAndPost(mCanvas);
			}

		}

	}

	/**
	 * Horizontal lines spread up and down from the centre, so one always crosses the middle.
	 * Vertical lines begin at tableSize. Height/2*2 drops an odd pixel, so 401 becomes 400.
	 */
	private void drawBgTable(Canvas mCanvas) {
		Paint mTablePaint = new Paint();
		mTablePaint.setColor(0xFFC8C8C8);
		for (int i = 0; i <= sfv.getHeight() / 2; i += tableSize) {
			mCanvas.drawLine(0, sfv.getHeight() / 2 - i, sfv.getWidth(), sfv
					.getHeight()
					/ 2 - i, mTablePaint);
			mCanvas.drawLine(0, sfv.getHeight() / 2 + i, sfv.getWidth(), sfv
					.getHeight()
					/ 2 + i, mTablePaint);
		}
		for (int i = tableSize; i <= sfv.getWidth(); i = i + tableSize) {
			mCanvas.drawLine(i, 0, i, sfv.getHeight() / 2 * 2, mTablePaint);

		}

	}

}
