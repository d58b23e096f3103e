/*
 * Draws a horizontal three-band scale. It shows the colored blocks, the boundary values above
 * them, a legend row below and a triangular marker under the blocks at the current reading.
 * onMeasure stores the spec sizes, and onDraw draws the blocks, the legend and the arrow, in that
 * order. setCurrentValue stores a position on the same 0–4 scale as Data and calls invalidate to
 * redraw.
 */
package com.galvevio.mobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.galvevio.mobile.util.DensityUtil;

public class DanguanchunView extends View {

	private int mWidth; // 测量的宽度
	private int mHeight; // 测量的高度
	private Context mContext; // 上下文
	/**
	 * Units match Data (0–4). The default of -1 places the marker a quarter of the block length
	 * left of marginLeft.
	 */
	private float currentValue = -1; // 当前值
	// 画笔
	private Paint mPaint = new Paint();
	private Paint mPaintText = new Paint();
	// 数据标题文字大小
	private int textSizeTitle;
	// 数据文字大小
	private int textSizeContent;
	// 标题高度
	private int titleHeight;
	// 主体布局文字的颜色
	private int color_textTitle = 0xff000000;
	// 文字画笔颜色
	private int color_textContent = 0xffffffff;
	// 截长补短值
	private int marginLeft;
	private int marginRight;
	// 绘制底部标识的小矩形框
	private int rectSize;
	// 底部大小
	private int bottomHeight;
	// 箭头长度
	private int arrowLength;
	// 状态颜色
	private int color_diwen = 0xffa5ffff;
	private int color_zhengchang = 0xff1dc331;
	private int color_color_super = 0xffff0000;
	// 各状态所占比例
	float[] Data = { 1f, 3f, 4f };
	// 标线上方的数据文字
	String[] values = { "2.86", "5.98", "mmol/L"};
	// 对应颜色值的参考值
	String[] text = { "总胆固醇低", "     正常", "总胆固醇高" };
	// 填充下Data[]的颜色值
	int[] colors = { color_diwen, color_zhengchang, color_color_super };

	public DanguanchunView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Spec sizes are used whatever the mode, so wrap_content takes the full size the parent
		// offers.
		mWidth = widthSize;
		mHeight = heightSize;

		setMeasuredDimension(mWidth, mHeight);

	}

	public DanguanchunView(Context context) {
		this(context, null);

	}

	private void initViews(Context context) {
		this.mContext = context;

		textSizeTitle = DensityUtil.dip2px(mContext, 14);
		textSizeContent = DensityUtil.dip2px(mContext, 16);
		titleHeight = DensityUtil.dip2px(mContext, 30);
		bottomHeight = DensityUtil.dip2px(mContext, 80);
		arrowLength = DensityUtil.dip2px(mContext, 10);
		rectSize = DensityUtil.dip2px(mContext, 30);
		marginLeft = DensityUtil.dip2px(mContext, 25);
		marginRight = DensityUtil.dip2px(mContext, 30);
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
		drawMain(canvas);
		drawBottom(canvas);
		drawArrow(canvas);

	}

	/**
	 * @describe 绘制主体区域
	 */
	private void drawMain(Canvas canvas) {
		// 色块区域总长度
		int length = mWidth - marginLeft - marginRight;
		float tempLeft = marginLeft;
		for (int i = 0; i < Data.length; i++) {
			// Example: length 400 gives right edges 100, 300 and 400 past marginLeft, and each
			// left edge is the previous right edge.
			float tempRight = marginLeft + length * (Data[i] / 4);
			mPaint.setColor(colors[i]);
			// 绘制色块
			canvas.drawRect(tempLeft, titleHeight, tempRight, mHeight
					- bottomHeight, mPaint);

			String tempString = "" + values[i];

			// 绘制数据标题，在标线的上面
			mPaint.setColor(color_textTitle);
			// Centered on the boundary by subtracting half the measured width, 5 dp above the
			// block tops.
			canvas.drawText(tempString, tempRight
					- mPaint.measureText(tempString) / 2, titleHeight
					- DensityUtil.dip2px(mContext, 5), mPaint);
			tempLeft = tempRight;
		}

	}

	/**
	 * @describe 绘制箭头
	 */
	private void drawArrow(Canvas canvas) {
		mPaint.setColor(color_color_super);
		// 箭头顶点纵坐标
		float yCoordinate = mHeight - bottomHeight;
		// 色块区域总长度
		int length = mWidth - marginLeft - marginRight;

		// Example: currentValue 2 with length 400 → marginLeft + 200, the middle of the green
		// block.
		float xCoordinate = marginLeft + length * (currentValue / 4);

		Path path = new Path();
		path.moveTo(xCoordinate, yCoordinate);
		// The apex touches the blocks' bottom edge, and the base lies arrowLength below, so the
		// triangle points up at the value.
		path.lineTo(xCoordinate - arrowLength / 2, arrowLength + yCoordinate);
		path.lineTo(arrowLength / 2 + xCoordinate, arrowLength + yCoordinate);
		path.close();
		canvas.drawPath(path, mPaint);

	}

	/**
	 * @param percentValue
	 * @describe 设置当前值
	 */
	public void setCurrentValue(float percentValue) {
		this.currentValue = percentValue;
		invalidate();
	}

	/**
	 * @describe 绘制底部标识
	 */
	private void drawBottom(Canvas canvas) {
		// Legend items sit at the 1/4, 2/4 and 3/4 points of the width. mWidth / 4 is integer
		// division before the float conversion.
		float width = mWidth / 4;
		float tempY = mHeight - bottomHeight / 2 - DensityUtil.dip2px(mContext, 10);
		float tempYText = mHeight - DensityUtil.dip2px(mContext, 20);
		float tempX = width;
		for (int i = 0; i < Data.length; i++) {
			drawBottomDetail(canvas, text[i], colors[i], tempX, tempY,
					tempYText);
			tempX += width;
		}
	}

	/**
	 * @describe 绘制底部标识
	 * @param canvas
	 * @param text
	 *            文字
	 * @param color
	 *            色块颜色
	 * @param x
	 *            坐标
	 * @param y
	 *            坐标
	 */
	private void drawBottomDetail(Canvas canvas, String text, int color,
			float x, float y, float textY) {
		// 绘制色块
		mPaint.setColor(color);
		// Square centered on (x, y) with side 2·(rectSize/6) in integer pixels, e.g. rectSize 60 →
		// 20 px. The label starts rectSize left of x.
		canvas.drawRect(x - rectSize / 6, y - rectSize / 6, x + rectSize / 6, y
				+ rectSize / 6, mPaint);
		// 绘制文字
		mPaint.setColor(color_textTitle);
		canvas.drawText(text, x - rectSize, textY, mPaint);
	}

}
