/*
 * Draws a blood-glucose reference chart: three horizontal bars (random, two hours after a meal,
 * fasting), each coloured by segment along a shared mmol/L axis, a five-colour legend underneath
 * and a small triangle marking the latest reading. onMeasure stores the full size offered by the
 * parent, and onDraw then paints the axis, legend, bars and marker in that order, so later shapes
 * cover earlier ones. The drawing steps share mPaint, and each step sets its colour before use.
 * setCurrentValue stores the reading and its row and requests a redraw; until then the marker is
 * computed from value -1 and row -1.
 */
package com.galvevio.mobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.galvevio.mobile.util.DensityUtil;

public class XuetangView extends View{
	
	private Context mContext;
	private int mWidth;										//总宽度
    private int mHeight;
    private int textSize;									//基准字号
    private int smallTextSize;									//小字号
    private int marginLeft,marginRight;						//距离页面边缘的距离
    private int keduHeight;									//刻度高度
    private int bottomHeight;									//底部图例区域高度
    private int arrowLength;								//小箭头长度
	private Paint mPaint,mPaintText,mSmallPaintText;
	/**
	 * Reading on the same scale as the bars, where 13 is the right end of the axis.
	 */
	private float currentValue = -1;						//当前测量值
	/**
	 * Row index counted from the top: 0 is the random bar, 1 the after-meal bar, 2 the fasting
	 * bar, matching the 1/6, 1/2 and 5/6 positions used in drawChart.
	 */
	private int currentOrder = -1;							
	private int rectSize;									//方块边长
	private int color_text = 0xFF000000, color_line = 0xFFAEAEAE;
	private int color_dixuetang = 0xFF99FFFF, color_zhengchang = 0xFF1DC331;
	private int color_kongfu = 0xFFF9B73F,color_tangnailiang = 0xFFED830C,color_gaoxuetang = 0xFFFF0302;
	
    /**
     * Each array holds the right ends of five nested bars, where element i takes colour i in
     * legend order. Equal values hide a colour: here cyan covers 0 to 3.9, green 3.9 to 11.1 and
     * red 11.1 to 13, and both orange bars are covered.
     */
    float[] suijiData = {3.9f, 11.1f, 11.1f, 11.1f, 13f};		//随机血糖分段值
    float[] canhouData = {3.9f, 7.8f, 7.8f, 11.1f, 13f};		//餐后两小时血糖分段值
    float[] kongfuData = {3.9f, 6.1f, 7f, 7f, 13f};				//空腹血糖分段值
    
	public XuetangView(Context context) {
		this(context, null);
	}

	public XuetangView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec mode is ignored, so the view always takes the full size it is offered, even for
        // wrap_content.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        mWidth = widthSize;
        mHeight = heightSize;

        setMeasuredDimension(mWidth, mHeight);
    }

	private void initViews(Context context) {
		this.mContext = context;
		textSize = DensityUtil.dip2px(mContext, 14);
		smallTextSize = DensityUtil.dip2px(mContext, 8);
        
		marginLeft   = DensityUtil.dip2px(mContext, 45);
        marginRight  = DensityUtil.dip2px(mContext, 30);
        bottomHeight = DensityUtil.dip2px(mContext, 85);
        keduHeight   = DensityUtil.dip2px(mContext, 5);
        arrowLength  = DensityUtil.dip2px(mContext, 10);
        rectSize = DensityUtil.dip2px(mContext, 30);

		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAntiAlias(true);
		mPaint.setColor(color_line);
		mPaint.setStrokeWidth(DensityUtil.dip2px(mContext, 1));
		
        mPaintText = new Paint();
        mPaintText.setStyle(Paint.Style.FILL);
        mPaintText.setAntiAlias(true);
        mPaintText.setTextSize(textSize);
        mPaintText.setColor(color_text);
        
        mSmallPaintText = new Paint();
        mSmallPaintText.setStyle(Paint.Style.FILL);
        mSmallPaintText.setAntiAlias(true);
        mSmallPaintText.setTextSize(smallTextSize);
        mSmallPaintText.setColor(color_text);
	}
	
    // 真正画视图的地方
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLine(canvas);
        drawBottom(canvas);
        drawChart(canvas);
        drawArrow(canvas);
    }
    
    private void drawLine(Canvas canvas) {
    	mPaint.setColor(color_line);
    	
    	float tempX = 0, tempY = 0;
		tempX = marginLeft;
		tempY = mHeight - bottomHeight;
		// Baseline of the plot area; it starts 2dp left of marginLeft so it meets the Y-axis
		// ticks.
		canvas.drawLine(tempX-DensityUtil.dip2px(mContext, 2) , tempY, mWidth - marginRight, tempY, mPaint);
		
		for(int i = 0; i < 31; i++){
			// Each tick is 0.4 on the bars' scale, so ticks i = 0..30 run from 0 to 12 and the
			// last one stops short of the right end, which is the scale maximum.
			tempX = (mWidth - marginLeft - marginRight) * (i * 2f / 5) / suijiData[suijiData.length - 1] + marginLeft;
			// Every fifth tick, that is every 2.0 units, gets a full-height grid line and a label;
			// for example i = 15 gives the label "6".
			if (i % 5 == 0) {
				// 竖向网格线及底部刻度值
				canvas.drawLine(tempX, tempY + keduHeight / 2, tempX, 0, mPaint);
				String text = (i / 5) * 2 + "";
				canvas.drawText(text, tempX - mPaintText.measureText(text) / 2, tempY + keduHeight / 2 + textSize, mPaintText);
			}
			
			// 底部的刻度
			canvas.drawLine(tempX, tempY, tempX,tempY - keduHeight, mPaint);
		}
		
		// mmol/L文字部分
		canvas.drawText("mmol/L", mWidth - marginRight + 5, mHeight - bottomHeight + (smallTextSize / 2), mSmallPaintText);

		// 左侧Y轴
		for(int i = 0; i < 3; i++){
			// Integer division puts the three ticks at 0, 1/3 and 2/3 of the plot height; the top
			// one sits at y = 0.
			tempY = (mHeight - bottomHeight)*i/3;
			// 左侧的刻度
			canvas.drawLine(marginLeft, tempY, marginLeft - keduHeight, tempY, mPaint);
		}

    }
    
    private void drawBottom(Canvas canvas) {
    	// Splits the width into five equal columns; each legend item is centred in its column,
    	// starting at decWidth/2.
    	float decWidth = mWidth/5;
    	float tempY = mHeight - bottomHeight/2 - DensityUtil.dip2px(mContext, 8);
    	float textY = mHeight - DensityUtil.dip2px(mContext, 20);
    	float tempX = decWidth/2;
    	
    	drawBottomDetail(canvas, "低血糖", color_dixuetang, tempX, tempY, textY);
    	tempX += decWidth;
    	drawBottomDetail(canvas, "正常", color_zhengchang, tempX, tempY, textY);
    	tempX += decWidth;
    	drawBottomDetail(canvas, "空腹血糖受损", color_kongfu, tempX, tempY, textY);
    	tempX += decWidth;
    	drawBottomDetail(canvas, "糖耐量减低", color_tangnailiang, tempX, tempY, textY);
    	tempX += decWidth;
    	drawBottomDetail(canvas, "高血糖", color_gaoxuetang, tempX, tempY, textY);
    }
    
    private void drawBottomDetail(Canvas canvas, String text, int color, float x, float y, float textY){
    	// 实心方块
    	mPaint.setColor(color);
    	// The square is two thirds of rectSize wide and is centred on (x, y).
    	canvas.drawRect(x-rectSize/3, y - rectSize/3, x+rectSize/3, y+rectSize/3, mPaint);
    	// 文字
    	if (text.length() == 6) {
    		String textUp = text.substring(0, 2);
    		String textDown = text.substring(2, 6);
			canvas.drawText(textUp, x - mPaintText.measureText(textUp)/2, textY - textSize/2, mPaintText);
			canvas.drawText(textDown, x - mPaintText.measureText(textDown)/2, textY + textSize/2, mPaintText);
		} else {
			canvas.drawText(text, x - mPaintText.measureText(text)/2, textY, mPaintText);
		}
    	
    }
    // 画表格
    private void drawChart(Canvas canvas){
    	//随机
    	canvas.drawText("随机", DensityUtil.dip2px(mContext, 5), (mHeight - bottomHeight)/6+textSize/2, mPaintText);
    	//餐后
    	canvas.drawText("餐后", DensityUtil.dip2px(mContext, 5), (mHeight - bottomHeight)/2+textSize/2, mPaintText);
    	//两小时
    	canvas.drawText("两小", DensityUtil.dip2px(mContext, 5), (mHeight - bottomHeight)/2+textSize*3/2, mPaintText);
    	canvas.drawText("时", DensityUtil.dip2px(mContext, 5), (mHeight - bottomHeight)/2+textSize*5/2, mPaintText);
    	//空腹
    	canvas.drawText("空腹", DensityUtil.dip2px(mContext, 5), (mHeight - bottomHeight)*5/6+textSize/2, mPaintText);
    	
    	// Bars are centred at the same heights as the row labels, and drawArrow reaches them
    	// through (2 * order + 1) / 6.
    	drawChartDetail(canvas, suijiData, (mHeight - bottomHeight)/6);
    	drawChartDetail(canvas, canhouData, (mHeight - bottomHeight)/2);
    	drawChartDetail(canvas, kongfuData, (mHeight - bottomHeight)*5/6);
    }
    
    private void drawChartDetail(Canvas canvas, float[] values, float yCoordinate){
    	int length = mWidth - marginLeft - marginRight;
    	int len = values.length ;
    	float xCoordinate = 0;
    	// Each bar is scaled by its array's own last value, which is 13 in all three arrays, so
    	// the rows share one axis.
    	float maxValue = values[len-1];
    	String tempString ;
    	int[] colors = {color_dixuetang,color_zhengchang,color_kongfu,color_tangnailiang,color_gaoxuetang};
    	
    	// Drawing from the largest value down lets each shorter bar cover the left part of the
    	// longer one.
    	for (int i = len - 1 ; i >= 0; i--) {
    		// For example, with a plot width of 600px a value of 3.9 ends at marginLeft + 600 *
    		// 3.9 / 13 = marginLeft + 180.
    		xCoordinate = marginLeft + length * values[i] / maxValue;
    		tempString = values[i] + "";
    		mPaint.setColor(colors[i]);
    		canvas.drawRect(marginLeft, yCoordinate - rectSize / 2,
    				xCoordinate, yCoordinate + rectSize / 2, mPaint);
    		// The last value gets no label. Float concatenation turns 7f into "7.0", which is
    		// drawn with two leading spaces but centred on the width of "7.0", so it sits to the
    		// right of its segment end.
    		if (i != len - 1 && !tempString.equals("7.0")) {
    			canvas.drawText(tempString, xCoordinate - mPaintText.measureText(tempString)/2, 
    					yCoordinate - rectSize / 2 - DensityUtil.dip2px(mContext, 5), mPaintText);
    		}else if (tempString.equals("7.0")) {
    			canvas.drawText("  7.0", xCoordinate - mPaintText.measureText(tempString)/2, 
    					yCoordinate - rectSize / 2 - DensityUtil.dip2px(mContext, 5), mPaintText);
    		}
		}
    }
    
    private void drawArrow(Canvas canvas){
    
    	mPaint.setColor(color_gaoxuetang);

		int length = mWidth - marginLeft - marginRight;
		float xCoordinate = 0, yCoordinate = 0;
		int len = suijiData.length;
		//x坐标
		float maxValue = suijiData[len-1];
		// Every row uses the random bar's maximum of 13, so a reading of 6.5 on a 600px plot lands
		// at marginLeft + 300.
		xCoordinate = marginLeft + length * currentValue / maxValue;
		// The triangle's apex touches the lower edge of the chosen bar; for order 1 that is half
		// the plot height plus rectSize / 2, and the base lies arrowLength further down.
		yCoordinate = (mHeight - bottomHeight)*(currentOrder*2+1)/6 + rectSize / 2;
		Path path = new Path();
		path.moveTo(xCoordinate, yCoordinate);// 此点为多边形的起点
		path.lineTo(xCoordinate - arrowLength / 2, arrowLength + yCoordinate);
		path.lineTo(arrowLength / 2 + xCoordinate,arrowLength + yCoordinate);
		path.close(); // 使这些点构成封闭的多边形
		canvas.drawPath(path, mPaint);

    }
    
    
    /**
     * An order outside 0 to 2 places the marker off every bar, and a value above 13 places it past
     * the right end of the axis.
     */
    public void setCurrentValue(float value,int order){
    	currentValue = value;
    	currentOrder = order;
    	invalidate();
    }
    
}
