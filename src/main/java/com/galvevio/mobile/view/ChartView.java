/*
 * A horizontally scrollable line chart view. It draws dashed grid lines with y labels, a green
 * bottom band with date and time x labels, one polyline with dot markers for each ChartData
 * series, and a highlight line for the selected slot. Touches go through a GestureDetector. Drags
 * change scrollingOffsetX, and onDraw translates the canvas by that amount. Taps are mapped to a
 * slot index and reported through IClickCallBack. Callers set labels, data, value range and slot
 * count, then call setCurrentClickPosition to supply the highest selectable slot; until then
 * toalPosition is -1 and taps select nothing. Parts that must stay fixed on screen subtract
 * scrollingOffsetX from x to cancel the translation.
 */
package com.galvevio.mobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.galvevio.mobile.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 自己定义的view 用于显示历史记录的图表数据。
 *
 */
public class ChartView extends View {
	//画大刻度和对应的数值
	Paint paintText;
	//画小刻度
	Paint paintLine;
	//画曲线点和连接线
	Paint linePaint;
	Paint    exceptionPaint;
	//画底部的日期和时间
	Paint paintBootmText;
	private GestureDetector mGestureDetector;
	private IClickCallBack mIClickCallBack;
	/**
	 * Turns raw gestures into scrolling and slot selection. onScroll and onSingleTapUp both end
	 * with invalidate, so state changes show on the next frame.
	 */
	class InnerGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true claims the gesture at ACTION_DOWN, so later move and up events reach
			// the detector; without it neither onScroll nor onSingleTapUp would fire.
			return true;
		}


		@Override
		public void onLongPress(MotionEvent e) {
			
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			setClick(e.getX(),e.getY());
			invalidate();
			return true;
		}
		/**
		 * 监听滑动
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			
			// distanceX is the previous position minus the current one, so negating it adds the
			// finger's travel: dragging left makes the offset more negative and reveals later
			// slots.
			scrollingOffsetY+=-distanceY;
			scrollingOffsetX+=-distanceX;
			
			// Clamps the offset to the range from mWidth - realXLength to 0. For example, with
			// mWidth 1080 and realXLength 3240 the offset stays between -2160 and 0.
			if(scrollingOffsetX > 0){
				scrollingOffsetX = 0;
			}
			if(scrollingOffsetX <= -realXLength+mWidth){
				scrollingOffsetX = -realXLength+mWidth;
			}
			//数据改变，强制系统调用onDraw方法重绘图形；
			invalidate();
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}


	}
	/**
	 * 图表控件的背景颜色
	 */
	private int bgColor = Color.WHITE;
	/**
	 * 可以存在多条数据即多条线。
	 */
	public List<ChartData> mChartDatas = new ArrayList<ChartData>();
	/**
	 * x方向的标签
	 */
	public String[] xLables;
	/**
	 * y方向的标签
	 */
	public String[] yLables;
	/**
	 * 控件的宽度
	 */
	private int mWidth;
	/**
	 * 控件的高度
	 */
	private int mHeight;
	/**
	 * y方向上最大的值
	 */
	private int maxYNumber = 300;
	/**
	 * y方向上最小的值
	 */
	private int minYNumber = 0;
	/**
	 * 转化成的实际的x方向的长度。可能大于控件的宽度。
	 */
	private int realXLength;
	/**
	 * x方向上的数据点数量。
	 */
	private int xCount = 5;
	/**
	 * 临时保存的x方向上的数据点数量。
	 */
	private int xCountTemp = 5;
	/**
	 * 线和标签的字体的大小
	 */
	private int textSize;
	/**
	 * 底部时间和连接线的高度
	 */
	private int bottomHeight;
	/**
	 * 图标头部没有标签的高度。
	 */
	private int topHeight;
	/**
	 * x方向上的线距离离左边的距离。
	 */
	private int xMargin;
	/**
	 * y方向上线距离上边的距离。
	 */
	private int yMargin;
	/**
	 * 标签的字体的大小
	 */
	private int bottomTextSize,bottomyear,bottomText;
	/**
	 * 线的宽度
	 */
	private int lineStrokeSize;
	/**
	 * 点的半径大小 即一个点大
	 */
	private float circleRadius;

	/**
	 * 当前点击的位置。
	 */
	private int currentClickPosition = -1;
	/**
	 * 总共可以显示的数量。由于不规律数据点。所以有可能点击区域没有数据。
	 */
	private int toalPosition = -1;
	/**
	 * context上下文引用。
	 */
	private Context mContext;
	/**
	 * scroll X方向滑动的长度。
	 */
	private int scrollingOffsetX;
	/**
	 * Scroll Y方向滑动的长度
	 */
	private int scrollingOffsetY;
	/**
	 * 只有布局里面使用，这个方法才会调用。
	 * @param context
	 * @param attrs
	 */
	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	/**
	 *
	 * 使用在java代码使用。
	 * @param context
	 */
	public ChartView(Context context) {
		this(context, null);
	}

	/**
	 * 初始化view成员变量
	 * @param context
	 */
	private void initViews(Context context) {
		this.mContext=context;
		mGestureDetector = new GestureDetector(context, new InnerGestureListener());
		
	    // A listener that returns true consumes the event, so View dispatch then skips
	    // onTouchEvent for it.
	    setOnTouchListener(new OnTouchListener() {
			  public boolean onTouch(View arg0, MotionEvent arg1) {		
					return mGestureDetector.onTouchEvent(arg1);
			  }
		});
		// All sizes are converted from dp to pixels, so the layout scales with screen density.
		lineStrokeSize = DensityUtil.dip2px(context, 1);
		bottomHeight = DensityUtil.dip2px(context, 50);
		topHeight = DensityUtil.dip2px(context, 50);
		xMargin = DensityUtil.dip2px(context, 55);
		yMargin = DensityUtil.dip2px(context, 38);
		textSize = DensityUtil.dip2px(context, 12);
		bottomyear=DensityUtil.dip2px(context,19);
		bottomTextSize = DensityUtil.dip2px(context, 16);
		bottomText = DensityUtil.dip2px(context, 12);
		circleRadius = DensityUtil.dip2px(context, 3);
		paintLine = new Paint();
		paintLine.setStyle(Style.STROKE);
		// Dashes are 10px on and 10px off, with a phase of 1.
		paintLine.setPathEffect(new DashPathEffect(new float[] { 10, 10 }, 1));
		paintLine.setStrokeWidth(DensityUtil.dip2px(context, 1));
		paintLine.setAntiAlias(true);
		paintLine.setColor(0xffd3d3d3);
		
		paintText = new Paint();
		paintText.setStyle(Style.STROKE);
		paintText.setAntiAlias(true);
		paintText.setColor(Color.DKGRAY);
		paintText.setTextSize(textSize);
		
		paintBootmText = new Paint();
		paintBootmText.setStyle(Style.FILL);
		paintBootmText.setAntiAlias(true);
		paintBootmText.setColor(Color.DKGRAY);
		paintBootmText.setTextSize(bottomTextSize);
		
		linePaint = new Paint();
		linePaint.setStyle(Style.STROKE);
		linePaint.setAntiAlias(true);
		linePaint.setStrokeWidth(lineStrokeSize);
		linePaint.setTextSize(textSize);
		
		exceptionPaint = new Paint();
		exceptionPaint.setStyle(Style.STROKE);
		exceptionPaint.setAntiAlias(true);
		
	}
	/**
	 * None of these setters calls invalidate; the values take effect on the next draw.
	 */
	public void SetLables(String xLables[],  String yLables[]){
		this.xLables = xLables;
		this.yLables = yLables;
	
	}
	public void addChartData(ChartData chartData){
		mChartDatas.add(chartData);
	}
	/**
	 * xCount sets the slot width used by getXcoord and setClick, so it must be positive; 0 makes
	 * their integer division throw.
	 */
	public void setMaxNumbersAndCount(int minNumber,int maxNumber,int xCount){
		this.maxYNumber = maxNumber;
		this.minYNumber = minNumber;
		this.xCount = xCount;
	}
	public void setClickCallBack(IClickCallBack iClickCallBack){
		this.mIClickCallBack = iClickCallBack;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Uses the spec sizes whatever the mode, so wrap_content receives the full size the parent
		// offers.
		mWidth = widthSize;
		mHeight = heightSize;
		setMeasuredDimension(mWidth, mHeight);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Six labels fit on one screen as five slots; any other count uses six slots per screen.
		if(xLables != null && xLables.length > 0 && xLables.length == 6
			){
			xCountTemp = 5;
		}else{
			xCountTemp = 6;
		}
		try{
			// Content width is the number of screens, rounded up, times mWidth. For example, 13
			// labels at 6 per screen gives 2 + 1 = 3 screens. A null xLables throws here, and the
			// catch falls back to one screen.
			realXLength = (xLables.length / xCountTemp +(xLables.length % xCountTemp == 0 ? 0:1)) * mWidth;
		}catch(Exception e){
			realXLength = mWidth;
		}
		// Everything below is drawn in content coordinates. Draw order matters: drawClear covers
		// the left strip after the series are drawn, and drawYText then repaints the y labels on
		// top of it.
		canvas.translate(scrollingOffsetX, 0);
		canvas.drawColor(bgColor);
		drawAxes(canvas);
		drawDatas(canvas);
		drawClickLine(canvas);
		drawClear(canvas);
		drawYText(canvas);
	}
	private void drawYText(Canvas canvas) {
		if (this.yLables == null) {
			return ;
		}
		int yLablesCount = this.yLables.length;
		for (int j = 0; j < yLablesCount; j++) {
			// Label j sits at value (max - min) * j / (count - 1) in integer arithmetic, so four
			// labels over 0..300 land at 0, 100, 200 and 300. A single label divides by zero and
			// throws.
			float y2 = getYCoord((this.maxYNumber - this.minYNumber) * j
					/ (yLablesCount - 1));
			paintText.setStyle(Style.FILL);
			// xMargin / 4 - scrollingOffsetX cancels the canvas translation, so the labels stay at
			// a fixed screen x while the grid scrolls.
			canvas.drawText(this.yLables[j], xMargin / 4 - scrollingOffsetX,
					y2 + DensityUtil.dip2px(mContext, 4), paintText);
		}
	}
	/**
	 * 画出坐标轴
	 * @param canvas
	 */
	private void drawAxes(Canvas canvas) {
		if (this.yLables == null) {
			return;
		}
		int yLablesCount = this.yLables.length;
		/* 画出虚线和y坐标值 */
		for (int j = 0; j < yLablesCount; j++) {
			float y2 = getYCoord((this.maxYNumber - this.minYNumber) * j
					/ (yLablesCount - 1));
			Path path = new Path();
			path.moveTo(xMargin, y2);
			// The grid line runs in content coordinates out to realXLength, so it scrolls with the
			// data.
			path.lineTo(realXLength, y2);
			canvas.drawPath(path, paintLine);
			paintText.setStyle(Style.FILL);
			// 画虚线值
			canvas.drawText(this.yLables[j], xMargin / 4 - scrollingOffsetX, y2
					+ DensityUtil.dip2px(mContext, 4), paintText);
		}
		/* 画出底部的背景颜色 */
		Paint paintBottom=new Paint();
		paintBottom.setColor(0xff24AD5B);
		paintBottom.setStyle(Style.FILL);
		canvas.drawRect(0, mHeight - bottomHeight, realXLength, mHeight, paintBottom);
		/* 画出x坐标值 */
		for (int i = 0; i < this.xLables.length; i++) {
			try{
				float x1 = getXcoord(i);
				// Takes characters 5 to 9 of the text before the first space as the date and
				// characters 0 to 4 of the text after it as the time. Labels that are too short or
				// have no space throw, and only that label is skipped.
				String date = (String) this.xLables[i].split(" ")[0].subSequence(5, 10);
				String time = (String) this.xLables[i].split(" ")[1].subSequence(0, 5);
				// 利用x1和date以及time的长度，将偏移量设置为date&time的一半，使得其对于刻度线居中
				canvas.drawText(date, x1 - paintBootmText.measureText(date) / 2, mHeight - bottomHeight * 2 / 4,paintBootmText);
				canvas.drawText(time, x1 - paintBootmText.measureText(time) / 2, mHeight - bottomHeight / 7,paintBootmText);
			}catch(Exception e){
			}
		}
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Style.FILL);
		p.setColor(0xff374454);
		// A dark box 50dp wide, pinned to the left of the screen inside the bottom band, holds the
		// year and the load-more text.
		canvas.drawRect(0-scrollingOffsetX, mHeight - bottomHeight, DensityUtil.dip2px(mContext, 50)-scrollingOffsetX,
				mHeight, p);

		p.setStyle(Style.FILL);
		p.setTextSize(bottomyear);
		p.setColor(0xffd4b179);
		// The year is the first four characters of the first label. It is drawn unless the first
		// label equals the literal string compared here.
		if(!xLables[0].equals("2014-01-01")){	//说明数据没有到头，才显示年份
			String year = (String)this.xLables[0].split(" ")[0].subSequence(0, 4);
			canvas.drawText(year, DensityUtil.dip2px(mContext,2)-scrollingOffsetX, mHeight - bottomHeight*2/3,p);
		}
		p.setStyle(Style.FILL);
		p.setTextSize(bottomText);
		p.setColor(Color.WHITE);
		// Taps on this area are caught by the bottom-left region test in setClick.
		canvas.drawText("加载更多", DensityUtil.dip2px(mContext,2)-scrollingOffsetX, mHeight - bottomHeight/4,p);
	}
	/**
	 * 遮盖左侧图表区域
	 * @param canvas
	 */
	private void drawClear(Canvas canvas){
		Paint clearPaint = new Paint();
		clearPaint.setColor(bgColor);
		clearPaint.setStyle(Style.FILL);
		clearPaint.setAntiAlias(true);
		// Paints the background over a 40dp strip on the screen's left edge, between 40dp from the
		// top and the bottom band, hiding series scrolled under the y labels.
		canvas.drawRect(0-scrollingOffsetX, DensityUtil.dip2px(mContext, 40), DensityUtil.dip2px(mContext, 40)-scrollingOffsetX,
				mHeight - bottomHeight, clearPaint);
	}
	/**
	 * 画出点
	 * @param canvas
	 */
	private void drawDatas(Canvas canvas) {
		int index = 0;
		for (ChartData data : this.mChartDatas) {
			linePaint.setColor(data.color);
			String title = data.title;
			linePaint.setStyle(Style.FILL);
			// With one series, its title is centred above the plot. With several, the view width
			// is split into equal columns, each with a short legend line, a dot and the title.
			if(mChartDatas.size() <= 1){
				canvas.drawText(title, mWidth /2 - paintText.measureText(title)/2-scrollingOffsetX, topHeight *2/3, linePaint);
			}else{
				int width = mWidth/mChartDatas.size();
				float x = (float)(width*index + width/2-paintText.measureText(title)/2 - scrollingOffsetX) + DensityUtil.dip2px(mContext, 15); 
				canvas.drawText(title, x, topHeight /2 + textSize/2, linePaint);
				canvas.drawCircle(x - DensityUtil.dip2px(mContext, 15), topHeight /2, circleRadius, linePaint);
				canvas.drawLine(x - DensityUtil.dip2px(mContext, 25), topHeight /2, x - DensityUtil.dip2px(mContext, 5), topHeight /2, linePaint);
				index ++;
			}
			linePaint.setStyle(Style.STROKE);
			
			float tempY = 0;
			float tempX = 0;
			for (int i = 0; i < data.datas.size(); i += 1) {
				// Point i goes into slot i, the same slot as xLables[i]; its value is shifted by
				// minYNumber because getYCoord expects that offset.
				float y1 = getYCoord((data.datas.get(i).first).floatValue() - this.minYNumber);
				
				float x1 = getXcoord(i);
				
				// The first point has no predecessor, so only its dot is drawn; each later point
				// is joined back to the previous one.
				if (i > 0) {
					canvas.drawLine(x1, y1, tempX, tempY, linePaint);
				}
				tempY = y1;
				tempX = x1;
				linePaint.setStyle(Style.FILL);

			    canvas.drawCircle(x1, y1, circleRadius, linePaint);
			}

		}
	}

	/**
	 * Maps a value to y: 0 lands on the plot bottom (topHeight + yLength), and maxYNumber -
	 * minYNumber lands on topHeight. Callers pass the value less minYNumber.
	 */
	private float getYCoord(float number) {
		// Example: mHeight 1000, topHeight 150, bottomHeight 150 and yMargin 114 give yLength 586.
		// A value of 150 in a 0..300 range maps to 586 - 293 + 150 = 443.
		int yLength = mHeight - topHeight - bottomHeight - yMargin;
		return yLength - yLength * number / (this.maxYNumber - this.minYNumber)
				+ topHeight;
	}

	/**
	 * x点的标签的坐标
	 * @param currentCount
	 * @return
	 */
	private float getXcoord(int currentCount) {
		// Slot width is (mWidth - xMargin) / xCount using integer division, and the result is the
		// slot's centre. Indices are not reset at screen edges, so slot 7 lies on the second
		// screen. Example: mWidth 1080, xMargin 165 and xCount 5 give a width of 183, so slot 2 is
		// centred at 165 + 366 + 91 = 622.
		int xLength = mWidth - xMargin;
		int xEveryLength = xLength / xCount;
		return (xMargin + currentCount * xEveryLength + xEveryLength / 2);

	}
	/**
	 * 单击某一数据
	 * @param x
	 * @param y
	 */
	public void setClick(float x, float y) {
		int temp = currentClickPosition;
		// Only taps between yMargin and the top of the bottom band can select a slot.
		if(y > yMargin && y < mHeight - bottomHeight){
			float oneDateWidth = (mWidth - xMargin)/xCount;
			// Subtracting the negative offset converts a screen x to a content x. Example: offset
			// -1080, tap at 200, width 183 gives (1280 - 165) / 183 = 6.09, so slot 6. The int
			// cast truncates toward zero, so taps up to one slot width left of xMargin also land
			// in slot 0.
			currentClickPosition = (int) ((x-scrollingOffsetX - xMargin)/oneDateWidth);
			// Slots left of slot 0 or past toalPosition are ignored and the previous selection is
			// restored. The callback fires only within 100px of the slot centre.
			if(currentClickPosition >= 0 && currentClickPosition <= toalPosition){
				float xCoord = getXcoord(currentClickPosition);
				if(Math.abs(xCoord - x+scrollingOffsetX) < 100){
					if(mIClickCallBack != null){
						mIClickCallBack.clickData(currentClickPosition);
					}
				}
			}else{
				currentClickPosition = temp;
			}
			
		}
		// The load-more region is the leftmost xMargin + 20 screen pixels of the bottom band. It
		// is tested separately, so a tap can reach this branch whatever happened to the selection
		// above.
		if(x> 0 && x < xMargin + 20 && y > mHeight - bottomHeight && y< mHeight){
			if(mIClickCallBack != null){
				mIClickCallBack.clickLoadMore();
			}
		}
	}
	/**
	 * 设置点击的位置并重绘
	 * @param position
	 */
	public void setCurrentClickPosition(int position,int total){
		// Both values are stored in every case. The callback and the redraw happen only for a
		// position from 0 to xCount - 1, and total becomes the upper bound for taps and for the
		// highlight line.
		try {
			currentClickPosition = position;
			toalPosition = total;
			if( position >= 0 && position < xCount){
				if(mIClickCallBack != null){
					mIClickCallBack.clickData(currentClickPosition);
				}
				invalidate();
			}
		} catch (Exception e) {
		}
	}
	/**
	 * 画出点击的时候那条线。
	 * @param canvas
	 */

	private void drawClickLine(Canvas canvas) {
		// Draws nothing when there is no selection or the selection is past toalPosition.
		if( currentClickPosition < 0 || currentClickPosition > toalPosition){
			return ;
		}
		Path path = new Path();
		// paintLine is shared with the grid, so it is switched back to grey after the highlight;
		// otherwise the next frame's grid would be green.
		paintLine.setColor(0xff24AD5B);
		path.moveTo(getXcoord(currentClickPosition), yMargin + 20);
		path.lineTo(getXcoord(currentClickPosition), mHeight - bottomHeight);
		canvas.drawPath(path, paintLine);
		paintLine.setColor(0xffd3d3d3);
		
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Style.FILL);
		p.setColor(0xff374454);
		// Repaints the bottom-left box over the one drawAxes drew, so the year shown comes from
		// the selected label rather than the first one.
		canvas.drawRect(0-scrollingOffsetX, mHeight - bottomHeight, DensityUtil.dip2px(mContext, 50)-scrollingOffsetX,
				mHeight, p);
		p.setStyle(Style.FILL);
		p.setTextSize(bottomyear);
		p.setColor(0xffd4b179);
		if(!xLables[0].equals("2014-01-01")){	//说明数据没有到头，才显示年份
			String year = (String)this.xLables[currentClickPosition].split(" ")[0].subSequence(0, 4);
			canvas.drawText(year, DensityUtil.dip2px(mContext,2)-scrollingOffsetX, mHeight - bottomHeight*2/3,p);
		}
		p.setStyle(Style.FILL);
		p.setTextSize(bottomText);
		p.setColor(Color.WHITE);
		canvas.drawText("加载更多", DensityUtil.dip2px(mContext,2)-scrollingOffsetX, mHeight - bottomHeight/4,p);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Long press is re-enabled on every event, but onLongPress does nothing.
		mGestureDetector.setIsLongpressEnabled(true);
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * clickData receives the tapped or programmatically set slot index; clickLoadMore fires for
	 * taps on the bottom-left load-more area.
	 */
	public interface IClickCallBack{
		void clickData(int postion);
		void clickLoadMore();
	}

	/**
	 * One series. Only each pair's Float is read while drawing; it is plotted against the view's
	 * min and max.
	 */
	public static class ChartData {
		public List<Pair<Float, Boolean>> datas = new ArrayList<Pair<Float, Boolean>>();
		public int color;
		public String title;
	}
	/**
	 * 右移到最右边。
	 */
	public void showRight(){
		// Uses the same formula as onDraw with the xCountTemp from the last draw, which is 5
		// before the first draw. Setting the offset to mWidth - realXLength brings the last screen
		// into view.
		realXLength = (xLables.length / xCountTemp+(xLables.length % xCountTemp == 0 ? 0:1)) * mWidth;
		scrollingOffsetX = -realXLength+mWidth;
		invalidate();
	}
	/**
	 * 清除数据
	 */
	public void clearData(){
		// The series and the selection, which indexes them, are dropped; labels and scroll
		// offset are kept.
		mChartDatas.clear();
		// Nothing here calls invalidate; the view keeps showing the old chart until the next draw.
		currentClickPosition = -1;
		toalPosition = -1;
	}

}
