/*
 * Draws a horizontal temperature bar of six coloured segments, with labels under each segment,
 * boundary values above the bar, and a triangular marker at the bar's bottom edge. The segment
 * right edges in `Data` and the marker position share a scale where 9 is the full bar length.
 * `onDraw` calls `drawMain`, then `drawArrow`, so the marker is painted last. `setCurrentValue`
 * shifts its argument by 1 before storing it and redraws.
 */
package com.galvevio.mobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.galvevio.mobile.util.DensityUtil;

public class TiwenView extends View {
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
	 * Marker position in ninths of the bar length. The initial -11 puts it far to the left of the
	 * bar until `setCurrentValue` is called.
	 */
	private float currentValue = -11;

	private Paint mPaint = new Paint();
	private Paint mPaintText = new Paint();

	private int color_textTitle = 0xFF000000;
	private int color_textContent = 0xFF000000;

	private int color_diwen = 0xFF29EBC8;
	private int color_zhengchang = 0xFF1DC331;
	private int color_low = 0xFFFFB437;
	private int color_middle = 0xFFFF7D01;
	private int color_high = 0xFFE62D28;
	private int color_super = 0xFFFE0000;

	/**
	 * Right edges in ninths of the bar length. The segments are 2, 1, 1, 1, 2 and 2 ninths wide,
	 * ending at 9, which is the full length.
	 */
	float[] Data = { 2, 3, 4, 5, 7, 9 };
	int[] values = { 36, 37, 38, 39, 41, 42 };
	String[] text = { "低温", "正常", "低热", "中高度低热", "高热", "超高热" };
	int[] colors = { color_diwen, color_zhengchang, color_low, color_middle,
			color_high, color_super };

	public TiwenView(Context context) {
		this(context, null);
	}

	public TiwenView(Context context, AttributeSet set) {
		super(context, set);
		initViews(context);
	}

	@Override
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

		textSizeTitle = DensityUtil.dip2px(mContext, 12f);
		textSizeContent = DensityUtil.dip2px(mContext, 12f);

		titleHeight = DensityUtil.dip2px(mContext, 55f);
		bottomHeight = DensityUtil.dip2px(mContext, 85f);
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

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setColor(color_textTitle);
		float textHeight = titleHeight - DensityUtil.dip2px(mContext, 5f);
		drawMain(canvas);
		drawArrow(canvas);
	}

	private void drawMain(Canvas canvas) {
		int length = mWidth - marginLeft - marginRight;
		float tempLeft = marginLeft;
		float tempRight;
		for (int i = 0; i < Data.length; i++) {
			// Example: with `length` 900, segment 0 spans 0 to 200 px past `marginLeft`, and
			// segment 3 spans 400 to 500 px.
			tempRight = marginLeft + length * Data[i] / 9;

			mPaint.setColor(colors[i]);
			canvas.drawRect(tempLeft, titleHeight, tempRight, mHeight
					- bottomHeight, mPaint);
			// The label is centred under its segment, 22 dip-units plus half a text size below the
			// bar. Index 3 is split over two lines, the second at 40 dip-units, to fit its narrow
			// one-ninth segment.
			if (i != 3) {
				canvas.drawText(
						text[i],
						(tempLeft + tempRight) / 2
								- mPaintText.measureText(text[i]) / 2,
						mHeight - bottomHeight
								+ DensityUtil.dip2px(mContext, 22f)
								+ textSizeContent / 2, mPaintText);
			} else { // 中高度低热
				canvas.drawText(
						"中高度",
						(tempLeft + tempRight) / 2
								- mPaintText.measureText("中高度") / 2,
						mHeight - bottomHeight
								+ DensityUtil.dip2px(mContext, 22f)
								+ textSizeContent / 2, mPaintText);
				canvas.drawText(
						"低热",
						(tempLeft + tempRight) / 2
								- mPaintText.measureText("低热") / 2,
						mHeight - bottomHeight
								+ DensityUtil.dip2px(mContext, 40f)
								+ textSizeContent / 2, mPaintText);
			}

			// Values mark the right edge of segments 0 to 4, so 36 sits at 2/9 of the length. The
			// last segment ends the bar and gets no value.
			String tempString = String.valueOf(values[i]);
			if (i != 5) {
				canvas.drawText(tempString,
						tempRight - mPaintText.measureText(tempString) / 2,
						titleHeight - DensityUtil.dip2px(mContext, 5f),
						mPaintText);
			}
			tempLeft = tempRight;
		}
	}

	private void drawArrow(Canvas canvas) {
		mPaint.setColor(color_super);
		float yCoordinate = mHeight - bottomHeight;
		int length = mWidth - marginLeft - marginRight;
		// Uses the same ninths scale as the segment edges, so a `currentValue` of 3 lands on the
		// boundary labelled 37.
		float xCoordinate = marginLeft + length * currentValue / 9;
		Path path = new Path();
		path.moveTo(xCoordinate, yCoordinate);
		path.lineTo(xCoordinate - (arrowLength / 2), yCoordinate + arrowLength);
		path.lineTo(xCoordinate + (arrowLength / 2), yCoordinate + arrowLength);
		path.close();
		canvas.drawPath(path, mPaint);
	}

	/**
	 * Stores the argument plus 1. Example: `setCurrentValue(2)` gives 3, which places the marker
	 * at 3/9 of the bar.
	 */
	public void setCurrentValue(float percentValue) {
		currentValue = percentValue + 1;
		invalidate();
	}
}
