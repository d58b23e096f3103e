/*
 * Draws a three-column risk chart: a fixed five-band colour key, a "current" column whose filled
 * bands depend on `level`, and an "ideal" column, with risk labels on the left and column captions
 * under a baseline. Rows run top to bottom from highest to lowest risk, each `bottomHeight / 5`
 * tall. `onMeasure` stores the size, `onDraw` calls `drawLine` and then `drawCurrent`, and
 * `setCurrentValue` changes `level` and forces a redraw. `drawLine` must run first because it
 * computes the shared `length` field that `drawCurrent` uses for its x positions.
 */
package com.galvevio.mobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galvevio.mobile.util.DensityUtil;

public class SugarfengxianView extends View {
	private Context mContext;

	private int mWidth;
	private int mHeight;

	private Paint mPaint = new Paint();
	private Paint mPaintText = new Paint();

	private int textSize;
	private int marginLeft;
	private int marginRight;
	private int bottomHeight;

	private int color_superhigh = 0xFFFF2D2D;
	private int color_high = 0xFFFF9224;
	private int color_medium = 0xFFFFDC35;
	private int color_low = 0xFF97CBFF;
	private int color_superlow = 0xFF00DB00;
	private int color_wilte = 0XFFFFFFFF;

	/**
	 * Horizontal space available for the columns. It is written only in `drawLine` and read by
	 * `drawCurrent`, so it is 0 until the first `drawLine` call. Each column is `length / 6` wide.
	 */
	float length;

	String[] fengxianData = {"极高风险", "高风险", "中等风险","低风险","极低风险"};
	String[] Data={"风险等级","当前风险","理想风险"};

	/**
	 * Band colours for the key column, indexed by row. Row 0 (top) is the highest risk and row 4
	 * (bottom) the lowest, matching the order of `fengxianData`.
	 */
	int[] colors= {color_superhigh,color_high,color_medium,color_low,color_superlow};
	
	/**
	 * Fill patterns for the current and ideal columns, one per level. Pattern k+1 paints the
	 * bottom k+1 rows with the colour of row 4-k and leaves the rows above white. For example,
	 * `currentcolor3` (level 2) fills rows 2 to 4 with `color_medium`.
	 */
	int[] currentcolor1={color_wilte,color_wilte,color_wilte,color_wilte,color_superlow};
	int[] currentcolor2={color_wilte,color_wilte,color_wilte,color_low,color_low};
	int[] currentcolor3={color_wilte,color_wilte,color_medium,color_medium,color_medium};
	int[] currentcolor4={color_wilte,color_high,color_high,color_high,color_high};
	int[] currentcolor5={color_superhigh,color_superhigh,color_superhigh,color_superhigh,color_superhigh};
	
	/**
	 * Selects the current column's pattern in `drawCurrent`. Values 0 to 4 map to `currentcolor1`
	 * to `currentcolor5`; any other value draws no bands, but the caption is still drawn.
	 */
	int level;
	int COLOR=color_superhigh;

	public SugarfengxianView(Context context) {
		this(context,null);
		
	}

	public SugarfengxianView(Context context,AttributeSet set) {
		super(context,set);
		initViews(context);
	}

	
	/**
	 * Takes the spec sizes as given, whatever the mode, and caches them in `mWidth` and `mHeight`
	 * for the draw methods.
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
		textSize = DensityUtil.dip2px(mContext, 14f);
		marginLeft = DensityUtil.dip2px(mContext, 15f);
		marginRight = DensityUtil.dip2px(mContext, 15f);
		bottomHeight = DensityUtil.dip2px(mContext, 170f);

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(DensityUtil.dip2px(mContext, 1f));
		mPaintText.setStyle(Paint.Style.FILL);
		mPaintText.setAntiAlias(true);

		mPaintText.setTextSize(textSize);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The order matters: `drawLine` sets `length` before `drawCurrent` reads it.
		drawLine(canvas);
		drawCurrent(canvas);
	}

	@SuppressWarnings("deprecation")
	private void drawLine(Canvas canvas) {
		float tempX = marginLeft;
		float tempY = bottomHeight;
		mPaint.setColor(Color.BLACK);
		// Baseline at y = `bottomHeight`, the bottom edge of all bands. The column captions sit 20
		// dip-units below it.
		canvas.drawLine(tempX, tempY, mWidth - marginRight, tempY, mPaint);

		// Vertical divider between the left-hand risk labels and the columns, drawn from the top
		// down to the baseline.
		canvas.drawLine(tempX + DensityUtil.dip2px(mContext, 60), 0,
				tempX + DensityUtil.dip2px(mContext, 60), tempY, mPaint);
		
		// Example: with `mWidth` 1000, both margins 40 and the 30 dip-unit value at 90 px,
		// `length` = 1000 - 80 - 90 = 830, so each column is about 138 px wide.
		length = mWidth - marginLeft - marginRight;
		length=length - DensityUtil.dip2px(mContext,30);
		
		mPaint.setColor(0xffaeaeae);

		// The integer division happens before widening to float. With `bottomHeight` 340, each
		// band is 68 px tall.
		float temphigh = bottomHeight / 5;
		for (int i = 0; i < 5; i++) {
			mPaint.setColor(colors[i]);
			// Key column spans x from marginLeft+p(80) to p(80)+length/6, where p(n) is the value
			// `dip2px` returns. The current column starts 30 units plus one column width later,
			// and the ideal column 30 more units plus another column width after that.
			canvas.drawRect(marginLeft+DensityUtil.dip2px(mContext, 80), i
					* temphigh, marginLeft+DensityUtil.dip2px(mContext, 80)
					+ ((length) / 6) , (i + 1) * temphigh, mPaint);
		}

		canvas.drawText(
				Data[0],
				(marginLeft+DensityUtil.dip2px(mContext, 80) + marginLeft+DensityUtil.dip2px(mContext, 80)
						+ ((float)length / 6)) / 2
						- mPaintText.measureText(Data[1]) / 2,
				bottomHeight + DensityUtil.dip2px(mContext, 20), mPaintText);

		mPaint.setColor(currentcolor1[4]);

		// The ideal column always uses the level-0 pattern, filling only the bottom row.
		for (int i = 0; i < 5; i++) {
			mPaint.setColor(currentcolor1[i]);
			canvas.drawRect(marginLeft+DensityUtil.dip2px(mContext, 140)
				+	(float)2*length/6, i
					* temphigh, marginLeft+ (3*length/6)+DensityUtil.dip2px(mContext, 140), (i + 1)
					* temphigh, mPaint);
		}
		canvas.drawText(Data[2], (marginLeft+DensityUtil.dip2px(mContext, 140)
				+	(float)2*length/6 
				+ marginLeft+ (3*length/6)+DensityUtil.dip2px(mContext, 140)) / 2 - mPaintText.measureText(Data[2])
				/ 2, bottomHeight + DensityUtil.dip2px(mContext, 20),
				mPaintText);

		// Each label's baseline is the top of its row plus a quarter of the row height (`tempY /
		// 20`) plus `textSize`. Its x is centred on `marginLeft` + p(25).
		for (int i = 1; i < 6; i++) {
			String textleft = String.valueOf(fengxianData[i-1]);
			canvas.drawText(textleft, tempX + DensityUtil.dip2px(mContext, 25)
					- mPaintText.measureText(textleft) / 2, (i-1) * tempY / 5
					+ (tempY / 20) + textSize, mPaintText);
		}

	}
	
	private void drawCurrent(Canvas canvas){
		float temphigh = bottomHeight / 5;
		// The five cases differ only in which pattern array they read.
		switch(level){
		case 0:
			for (int i = 0; i < 5; i++) {
				mPaint.setColor(currentcolor1[i]);

				canvas.drawRect(marginLeft+DensityUtil.dip2px(mContext, 110)
					+	length/6, i
						* temphigh, marginLeft+ (2*length/6)+DensityUtil.dip2px(mContext, 110), (i + 1)
						* temphigh, mPaint);
			}
			break;
		case 1:
			for (int i = 0; i < 5; i++) {
				mPaint.setColor(currentcolor2[i]);
				canvas.drawRect(marginLeft+DensityUtil.dip2px(mContext, 110)
					+	length/6, i
						* temphigh, marginLeft+ (2*length/6)+DensityUtil.dip2px(mContext, 110), (i + 1)
						* temphigh, mPaint);
			}
			break;
		case 2:
			for (int i = 0; i < 5; i++) {
				mPaint.setColor(currentcolor3[i]);
				canvas.drawRect(marginLeft+DensityUtil.dip2px(mContext, 110)
					+	length/6, i
						* temphigh, marginLeft+ (2*length/6)+DensityUtil.dip2px(mContext, 110), (i + 1)
						* temphigh, mPaint);
			}
			break;
		case 3:
			for (int i = 0; i < 5; i++) {
				mPaint.setColor(currentcolor4[i]);
				canvas.drawRect(marginLeft+DensityUtil.dip2px(mContext, 110)
					+	length/6, i
						* temphigh, marginLeft+ (2*length/6)+DensityUtil.dip2px(mContext, 110), (i + 1)
						* temphigh, mPaint);
			}
			break;
		case 4:
			for (int i = 0; i < 5; i++) {
				mPaint.setColor(currentcolor5[i]);
				canvas.drawRect(marginLeft+DensityUtil.dip2px(mContext, 110)
					+	length/6, i
						* temphigh, marginLeft+ (2*length/6)+DensityUtil.dip2px(mContext, 110), (i + 1)
						* temphigh, mPaint);
			}
			break;
		}
		
		// Centres the "current" caption under the middle column, between the same x bounds the
		// bands use.
		canvas.drawText(Data[1], (marginLeft+DensityUtil.dip2px(mContext, 110)
			+	length/6 
					+ marginLeft+ (2*length/6)+DensityUtil.dip2px(mContext, 110)) / 2 - mPaintText.measureText(Data[1])
			/ 2, bottomHeight + DensityUtil.dip2px(mContext, 20),
			mPaintText);
		
	}
	
	/**
	 * Replaces the stored state and calls `invalidate()` so `onDraw` repaints with the new level.
	 */
	public void setCurrentValue(int COLOR,int level) {
		this.COLOR=COLOR;
		this.level=level;
		invalidate();
	}
}
