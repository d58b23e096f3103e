/*
 * Draws a two-band scale, one block up to a boundary fraction and one to the end. Boundary values
 * above the blocks come from the sex stored on the application singleton, a legend row is drawn
 * below, and a triangular marker sits under the blocks. The labels are chosen once, at
 * construction. onDraw draws the blocks, the legend and the arrow in order, and setCurrentValue
 * takes a 0–1 fraction of the block length and calls invalidate.
 */
package com.galvevio.mobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.util.DensityUtil;

public class NiaosuanView extends View {

	private int mWidth; // 测量的宽度
	private int mHeight; // 测量的高度
	private Context mContext; // 上下文
	/**
	 * A fraction of the block length (0–1). The default -1 places the marker a full length left of
	 * marginLeft.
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
	private int color_zhengchang = 0xff1dc331;
	private int color_color_super = 0xffff0202;
	// 各状态所占比例
	float[] Data = { 0.735f, 1f };

	private String value = "";
	// 标线上方的数据文字
	String[] values;
	// 对应颜色值的参考值
	String[] text = { "正常", "高尿酸" };
	// 填充下Data[]的颜色值
	int[] colors = { color_zhengchang, color_color_super };

	public NiaosuanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		mWidth = widthSize;
		mHeight = heightSize;

		setMeasuredDimension(mWidth, mHeight);

	}

	public NiaosuanView(Context context) {
		this(context, null);

	}

	private void initViews(Context context) {
		this.mContext = context;

		// Labels are fixed here: "男" selects the first pair and any other value the second. A
		// change of sex afterwards is not picked up.
		if (AnyCheckApplication.getInstance().sex.equals("男")) {
			values = new String[] { "149", "416  μmol/L" };
		} else {
			values = new String[] { "87", "354  μmol/L"};
		}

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
		float tempRight = tempLeft;

		for (int i = 0; i < Data.length; i++) {
			// Example: length 400 → first right edge at marginLeft + 294, second at marginLeft +
			// 400.
			tempRight = marginLeft + length * Data[i];
			// 绘制指定的颜色区域
			mPaint.setColor(colors[i]);

			canvas.drawRect(tempLeft, titleHeight, tempRight, mHeight
					- bottomHeight, mPaint);
			// 绘制数据标题，在标线的上面
			mPaintText.setColor(color_textTitle);
			String tempString = "" + values[i];
			mPaint.setColor(color_textTitle);
			// The first label is drawn near the view's left edge, half its mPaintText width plus
			// 15 dp from x = 0, not at its block's edge.
			if (i == 0) {
				canvas.drawText(tempString, //尿酸 基础值 起点
						mPaintText.measureText(tempString) / 2
						+ DensityUtil.dip2px(mContext, 15), titleHeight
						- DensityUtil.dip2px(mContext, 5), mPaint);
			} else {
				// The second label is pinned to the boundary between the blocks and shifted left
				// by one fifth of its mPaintText width, not placed at the end of the scale.
				canvas.drawText(tempString, marginLeft + length * Data[0]//在尿酸 基础值 处
						- mPaintText.measureText(tempString) / 5, titleHeight
						- DensityUtil.dip2px(mContext, 5), mPaint);
			}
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

		// Example: currentValue 0.5 with length 400 → marginLeft + 200, inside the first block.
		float xCoordinate = marginLeft + length * currentValue;

		Path path = new Path();
		path.moveTo(xCoordinate, yCoordinate);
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
		// Two legend items, at 1/3 and 2/3 of the width; mWidth / 3 is integer division.
		float width = mWidth / 3;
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
		// The marker square has side 2·rectSize/5 (12 dp when rectSize is 30 dp) and is centered
		// on (x, y). Its text is centered under it using mPaint's measured width.
		canvas.drawRect(x - rectSize / 5, y - rectSize / 5, x + rectSize / 5, y
				+ rectSize / 5, mPaint);
		// 绘制文字
		mPaint.setColor(color_textTitle);
		canvas.drawText(text, x - mPaint.measureText(text) / 2, textY,
				mPaint);
	}

}
