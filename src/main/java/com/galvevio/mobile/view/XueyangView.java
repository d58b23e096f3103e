/*
 * Draws a two-band blood-oxygen scale with the 94% boundary printed above the joint of the bands,
 * a caption under each band and a triangle marking the current reading. onMeasure keeps the full
 * size offered by the parent, and onDraw paints the bands before the marker so the marker stays on
 * top. setCurrentValue stores a position in the bands' own units and requests a redraw.
 */
package com.galvevio.mobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.galvevio.mobile.R;
import com.galvevio.mobile.util.DensityUtil;

public class XueyangView extends View {

	private Context mContext;
	private int mWidth;										//总宽度
    private int mHeight;
    private int textSizeTitle;									//基准字号
    private int textSizeContent;									//基准字号
    private int marginLeft, marginRight;					//距离页面边缘的距离
    private int titleHeight;								//刻度高度
    private int bottomHeight;								//主图部分高度
    private int arrowLength;								//小箭头长度
	private Paint mPaint, mPaintText;
	/**
	 * Position on the scale, not a percentage: 0 is the left end, 1 the 94% joint and 2 the right
	 * end; the default of -1 puts the marker left of the bands.
	 */
	private float OxycurrentValue = -1;						//氧当前测量值
	private int OxymarginLeft, OxymarginRight;				//氧距离页面边缘的距离
	private int OxytitleHeight;						//氧顶部标题高度
	private int rectSize;									//方块边长
	private int color_textTitle = 0xFF000000, color_textContent = 0xFFFFFFFF;
	/**
	 * Cumulative right ends of the bands divided by the array length, so with two entries each
	 * band takes half the width.
	 */
	float[] OxyData = {1, 2};								//图形的长度比
	/**
	 * Percentage shown at the left edge of each band; the first entry is never drawn.
	 */
	int[] Oxyvalues = {0, 94};
	String[] Oxytext = {"供氧不足", "供氧充足"};
	/**
	 * Colour resource ids, resolved through getResources() each time a band is drawn.
	 */
	int[] colors = {R.color.low, R.color.zhengchang};
    
	public XueyangView(Context context) {
		this(context, null);
	}

	public XueyangView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec mode is ignored, so the view takes whatever size it is offered.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        mWidth = widthSize;
        mHeight = heightSize;

        setMeasuredDimension(mWidth, mHeight);
    }

	private void initViews(Context context) {
		this.mContext = context;
		textSizeTitle = DensityUtil.dip2px(mContext, 14);
		textSizeContent = DensityUtil.dip2px(mContext, 16);
        
        bottomHeight = DensityUtil.dip2px(mContext, 120);
        arrowLength  = DensityUtil.dip2px(mContext, 10);
        rectSize = DensityUtil.dip2px(mContext, 30);
        marginLeft   = DensityUtil.dip2px(mContext, 25);
        marginRight  = DensityUtil.dip2px(mContext, 15);
        OxytitleHeight = DensityUtil.dip2px(mContext, 45);
        
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(textSizeTitle);
        
        mPaintText = new Paint();
        mPaintText.setStyle(Paint.Style.FILL);
        mPaintText.setAntiAlias(true);
        mPaintText.setTextSize(textSizeContent);
        mPaintText.setColor(color_textContent);
        
	}
	
    // 真正画视图的地方
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawOxyMain(canvas);
        drawOxyArrow(canvas);
    }
    
    private void drawOxyMain(Canvas canvas) {
    	int length = mWidth - marginLeft - marginRight;
		float tempRight = marginLeft;
		float tempLeft = marginLeft;
		String tempString = null;
		for (int i = 0; i < OxyData.length; i++) {
			tempString = Oxyvalues[i] + "%";
			// For i = 1 tempRight still holds the first band's right edge, so "94%" is centred on
			// the joint, 5dp above the bands.
			if (i != 0) {
				mPaint.setColor(color_textTitle);
				canvas.drawText(tempString, tempRight - mPaint.measureText(tempString) / 2,
						OxytitleHeight - DensityUtil.dip2px(mContext, 5), mPaint);		//画顶部的数值
			}
			tempRight = marginLeft + length * OxyData[i] / OxyData.length;
			mPaint.setColor(getResources().getColor(colors[i]));
			// Bands run from OxytitleHeight down to the fixed bottomHeight of 120dp, not to the
			// view's measured height.
			canvas.drawRect(tempLeft, OxytitleHeight, tempRight, bottomHeight, mPaint);
			// Overrides the white set in initViews, so the captions are black, with their baseline
			// at 120 + 45 - 16 = 149dp.
			mPaintText.setColor(color_textTitle);									//底部文字
			canvas.drawText(Oxytext[i], (tempLeft + tempRight) / 2 - mPaintText.measureText(Oxytext[i]) / 2,
					bottomHeight + OxytitleHeight - textSizeContent, mPaintText);
			
			tempLeft = tempRight;
		}
		
	}
    

    
    private void drawPlaseMain(Canvas canvas) {
    	int length = mWidth - marginLeft - marginRight;
		float tempRight = marginLeft;
		float tempLeft = marginLeft;
		String tempString = null;
		mPaint.setColor(getResources().getColor(colors[0]));
		canvas.drawLine(marginLeft - DensityUtil.dip2px(mContext, 2), bottomHeight, mWidth - marginRight, bottomHeight, mPaint);
		for (int i = 0; i < OxyData.length; i++) {
			tempString = Oxyvalues[i] + "";
			if (i != 0) {
				canvas.drawText(tempString, tempRight - mPaintText.measureText(tempString) / 2,
						titleHeight - DensityUtil.dip2px(mContext, 5), mPaint);		//画顶部的数值
			}
			tempRight = marginLeft + length * OxyData[i] / OxyData.length;
			mPaint.setColor(getResources().getColor(colors[i]));
			canvas.drawRect(tempLeft, titleHeight, tempRight, mHeight-bottomHeight, mPaint);
			tempLeft = tempRight;
		}
		
	}

    
    private void drawOxyArrow(Canvas canvas){
    	mPaint.setColor(getResources().getColor(R.color.fast));
		float xCoordinate = 0, yCoordinate = 0;
		// The triangle points up, with its apex on the lower edge of the bands.
		yCoordinate = bottomHeight;
		int length = mWidth - marginLeft - marginRight;
		// For example, with a 600px plot width a value of 1.5 lands at marginLeft + 450, three
		// quarters of the way along.
		xCoordinate = marginLeft + length * OxycurrentValue / OxyData.length;
		Path path = new Path();
		path.moveTo(xCoordinate, yCoordinate);// 此点为多边形的起点
		path.lineTo(xCoordinate - arrowLength / 2, arrowLength + yCoordinate);
		path.lineTo(arrowLength / 2 + xCoordinate,arrowLength + yCoordinate);
		path.close(); // 使这些点构成封闭的多边形
		canvas.drawPath(path, mPaint);
    	
    }
    
    public void setCurrentValue(float oxyValue){
    	OxycurrentValue = oxyValue;
    	invalidate();
    }
    
}
