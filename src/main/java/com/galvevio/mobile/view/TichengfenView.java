/*
 * Draws a horizontal BMI bar of six coloured segments with boundary values above it, a triangular
 * marker below it, and a six-entry colour legend along the bottom. `Data` holds each segment's
 * right edge as a cumulative fraction of the bar length, while the marker position uses a uniform
 * scale of `currentValue / 6`. `onDraw` draws the title, then `drawMain`, `drawBottom` and
 * `drawArrow` in that order. `setCurrentValue` moves the marker and triggers a redraw.
 */
package com.galvevio.mobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.galvevio.mobile.util.DensityUtil;

public class TichengfenView extends View {
	private Context mContext;

	private int mWidth;
	private int mHeight;

	private int textSizeTitle;
	private int textSizeContent;

	private int titleHeight;

	private int bottomHeight;

	private int marginLeft;
	private int marginRight;

	private int arrowLength;

	private int rectSize;

	/**
	 * Marker position on a 0 to 6 scale across the bar. The initial -1 puts the marker one sixth
	 * of the bar length left of `marginLeft` until `setCurrentValue` is called.
	 */
	private double currentValue = -1;

	private Paint mPaint = new Paint();
	private Paint mPaintText = new Paint();

	private int color_textTitle = 0xFF000000;
	private int color_textContent = 0xFFFFFFFF;

	private int color_di = 0xFF29EBC8;
	private int color_zhengchang = 0xFF1DC331;
	private int color_middle = 0xFFFFB437;
	private int color_high = 0xFFFF7D01;
	private int color_super = 0xFFE62D28;
	private int color_super_high = 0xFFD94601;

	/**
	 * Cumulative right edges as fractions of the bar length. The last value is 1, so the final
	 * segment ends at `mWidth - marginRight`.
	 */
	float[] Data = { 0.24f, 0.37f, 0.42f, 0.57f, 0.8f,1f };
	int[] values = { 18, 23, 25, 30, 40, 45 };
	String[] text = { "偏瘦", "正常", "偏胖", "肥胖", "重度肥胖", "极重度肥胖" };
	int[] colors = { color_di, color_zhengchang, color_middle, color_high,
			color_super, color_super_high };

	public TichengfenView(Context context) {
		this(context, null);
	}

	public TichengfenView(Context context, AttributeSet set) {
		super(context, set);
		initViews(context);
	}

	/**
	 * Uses the spec sizes whatever the mode, storing them for the draw methods, which place the
	 * bar and legend relative to `mHeight`.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int width;
		int height;
		// max width
		width = widthSize;
		height = heightSize;
		mWidth = width;
		mHeight = height;
		setMeasuredDimension(mWidth, mHeight);
	}

	private void initViews(Context context) {
		mContext = context;

		textSizeTitle = DensityUtil.dip2px(mContext, 14f);
		textSizeContent = DensityUtil.dip2px(mContext, 16f);

		titleHeight = DensityUtil.dip2px(mContext, 30f);
		bottomHeight = DensityUtil.dip2px(mContext, 70f);
		arrowLength = DensityUtil.dip2px(mContext, 10f);
		rectSize = DensityUtil.dip2px(mContext, 30f);
		marginLeft = DensityUtil.dip2px(mContext, 25f);
		marginRight = DensityUtil.dip2px(mContext, 15f);

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(textSizeTitle);
		mPaintText.setStyle(Paint.Style.FILL);
		mPaintText.setAntiAlias(true);
		mPaintText.setTextSize(textSizeContent);
		mPaintText.setColor(color_textContent);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setColor(color_textTitle);
		float textHeight = titleHeight - DensityUtil.dip2px(mContext, 5f);
		// The title is drawn at x 0, 5 dip-units above the top of the bar.
		canvas.drawText("BMI指数", 0, textHeight, mPaint);
		drawMain(canvas);
		drawBottom(canvas);
		drawArrow(canvas);
	}

	/**
	 * Each segment runs from the previous right edge to `marginLeft + length * Data[i]`. Example:
	 * with `length` 1000, segment 0 spans 0 to 240 px past `marginLeft`, and segment 1 spans 240
	 * to 370 px.
	 */
	private void drawMain(Canvas canvas) {
		int length = mWidth - marginLeft - marginRight;
		float tempLeft = marginLeft;
		float tempRight;
		for (int i = 0; i < Data.length; i++) {
			tempRight = marginLeft + length * Data[i];

			mPaint.setColor(colors[i]);
			canvas.drawRect(tempLeft, titleHeight, tempRight, mHeight
					- bottomHeight, mPaint);
			mPaint.setColor(color_textTitle);
			// Labels go on the right edge of segments 0 to 4, which are the boundaries between
			// segments. The first boundary is labelled "18.5" instead of `values[0]`, and segment
			// 5 ends the bar, so it gets no label.
			if(i==0){
				String tempString="18.5";
				canvas.drawText(tempString, tempRight-mPaint.measureText(tempString)/2, titleHeight - DensityUtil.dip2px(mContext, 5f), mPaint);
			}
			if(i!=5&&i!=0){
				String tempString = String.valueOf(values[i]);
				// 25 is drawn with leading spaces, so its text starts further right than the other
				// labels.
				if(values[i]==25){
					 canvas.drawText("  25", tempRight-mPaintText.measureText(tempString)/2,
								titleHeight - DensityUtil.dip2px(mContext, 5f), mPaint);
				}else{
					canvas.drawText(tempString, tempRight-mPaint.measureText(tempString)/2,
							titleHeight - DensityUtil.dip2px(mContext, 5f), mPaint);
				}
			}
			// The next segment starts where this one ended, so the segments tile the bar without
			// gaps.
			tempLeft = tempRight;
		}
	}

	/**
	 * The filled triangle's apex touches the bottom of the bar at the marker x, and its base lies
	 * `arrowLength` below. Example: with `currentValue` 3 and `length` 1000, x = `marginLeft` +
	 * 500.
	 */
	private void drawArrow(Canvas canvas) {
		mPaint.setColor(color_super);
		float yCoordinate = mHeight - bottomHeight;
		int length = mWidth - marginLeft - marginRight;
		float xCoordinate = (float) (marginLeft + length
				* currentValue / 6.0);
		Path path = new Path();
		path.moveTo(xCoordinate, yCoordinate);
		path.lineTo(xCoordinate - (arrowLength / 2), yCoordinate + arrowLength); // y轴向下增大
		path.lineTo(xCoordinate + (arrowLength / 2), yCoordinate + arrowLength);
		path.close();
		canvas.drawPath(path, mPaint);
	}

	/**
	 * The value is stored unchanged on the 0 to 6 scale used by `drawArrow`.
	 */
	public void setCurrentValue(double percentValue) {
		currentValue = percentValue;
		invalidate();
	}

	private void drawBottom(Canvas canvas) {
		// Splits the full view width, margins included, into six equal legend cells and centres
		// each entry in its cell. The integer division drops any remainder.
		float width = mWidth / 6;
		float tempY = mHeight - bottomHeight / 2 - DensityUtil.dip2px(mContext,12);
		float tempYText = mHeight - DensityUtil.dip2px(mContext, 10);
		float tempX = width / 2;
		drawBottomDetail(canvas, text[0], colors[0], tempX, tempY, tempYText);
		tempX += width;
		drawBottomDetail(canvas, text[1], colors[1], tempX, tempY, tempYText);
		tempX += width;
		drawBottomDetail(canvas, text[2], colors[2], tempX, tempY, tempYText);
		tempX += width;
		drawBottomDetail(canvas, text[3], colors[3], tempX, tempY, tempYText);
		tempX += width;
		drawBottomDetail(canvas, text[4], colors[4], tempX, tempY, tempYText);
		tempX += width;
		drawBottomDetail(canvas, text[5], colors[5], tempX, tempY, tempYText);
	}

	/**
	 * Each square is about 2/3 of `rectSize` wide, centred on (x, y). A 5-character label is split
	 * 3+2 over two lines, placed half a content text size above and below `textY`. Only the last
	 * label has 5 characters; all others are drawn on one line.
	 */
	private void drawBottomDetail(Canvas canvas, String text, int color,
			float x, float y, float textY) {
		mPaint.setColor(color);
		canvas.drawRect(x - rectSize / 3, y - rectSize / 3, x + rectSize / 3, y
				+ rectSize / 3, mPaint);
		mPaint.setColor(color_textTitle);

		if (text.length() == 5) {
			String topText = text.substring(0, 3);
			String bottomText = text.substring(3, 5);
			canvas.drawText(topText, x - mPaint.measureText(topText) / 2, textY
					- textSizeContent / 2, mPaint);
			canvas.drawText(bottomText, x
					- mPaint.measureText(bottomText) / 2, textSizeContent
					/ 2 + textY, mPaint);
		} else {
			canvas.drawText(text, x - mPaint.measureText(text) / 2, textY,
					mPaint);
		}
	}
}
