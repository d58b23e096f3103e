/*
 * Draws a horizontally scrollable line chart. It shows dashed horizontal grid lines with y-axis
 * labels, plus one polyline for each ChartData added through addChartData. Callers set the labels,
 * the y range and the points per screen. onMeasure stores the size. onDraw works out the
 * scrollable width from the x label count, translates the canvas by scrollingOffsetX, then draws
 * the grid, the lines, a background mask over the left edge, and the y labels again on top.
 * Touches go to a GestureDetector whose onScroll clamps scrollingOffsetX and redraws. No setter
 * calls invalidate, so changes appear on the next draw.
 */
package com.galvevio.mobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.galvevio.mobile.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class ChartView_ecg extends View {
    /*控件宽高*/
    private int mWidth;
    private int mHeight;
    /**
     * 画笔
     */
    Paint paintLine;
    Paint linePaint;
    Paint exceptionPaint;
    Paint paintText;
    Paint paintBootmText;
    /**
     * 背景色
     */
    private int bgColor = Color.WHITE;

    /**
     * 每次手势滑动产生
     */
    private int scrollingOffsetX;

    /**
     * 触屏监控类
     */
    private GestureDetector mGestureDetector;
    private Context mContext;
    /**
     * 线条宽度
     */
    private int lineStrokeSize;
    /**
     * y轴textSize
     */
    private int textSize;
    /**
     * 图的下半部分的文字
     */
    private int bottomyear;
    private int bottomText;
    private int bottomTextSize;
    /**
     * topHeight ：图上方预留的高度。bottomHeight：图下预留的高
     */
    private int topHeight;
    private int bottomHeight;
    /**
     * 点的半径。
     */
    private float circleRadius;
    private int scrollingOffsetY;
    /*控件左边X轴预留的距离*/
    private int xMargin;
    /*控件右边Y轴预留位置*/
    private int yMargin;
    /**
     * X轴的实际长度包含margin
     */
    private int realXLength;

    /*y轴坐标*/
    public String[] yLables;
    /*x轴坐标*/
    public String[] xLables;
    /**
     * y轴的最大数值.
     */
    private int maxYNumber = 300;
    /**
     * y轴的最小数值
     */
    private int minYNumber = 0;
    /**
     * 一页放多少条数据.
     */
    private int xCount = 5;

    /**
     * One polyline: the point's list index picks its x slot and the Float picks its height; the
     * Boolean is not read anywhere in this class.
     */
    public static class ChartData {
        public List<Pair<Float, Boolean>> datas = new ArrayList<Pair<Float, Boolean>>();
    }

    /**
     * 一个ChartData就是一条线
     */
    public List<ChartData> mChartDatas = new ArrayList<ChartData>();

    public ChartView_ecg(Context context) {
        this(context, null);
    }

    /**
     * Takes the offered sizes whatever the mode, so wrap_content gets the full size the parent
     * offers; mWidth and mHeight then drive every coordinate helper.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthsize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        mWidth = widthsize;
        mHeight = heightSize;
        setMeasuredDimension(mWidth, mHeight);
    }

    public ChartView_ecg(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        mContext = context;

        // The touch listener runs before onTouchEvent and returns the detector's result, so a
        // consumed gesture never reaches onTouchEvent; either path ends in the same detector.
        mGestureDetector = new GestureDetector(context, new InnerGestureListener());
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // 触屏监听
                return mGestureDetector.onTouchEvent(event);
            }

        });
        /*线条宽度*/
        lineStrokeSize = (int) DensityUtil.dip2px(mContext, 1);
        /*底部游动条占的高度*/
        bottomHeight = (int) DensityUtil.dip2px(mContext, 10);
        /*图上方预留的高度*/
        topHeight = (int) DensityUtil.dip2px(mContext, 50);
        /*控件左边X轴预留的距离*/
        xMargin = (int) DensityUtil.dip2px(mContext, 55);
        /*控件右边Y轴预留位置*/
        yMargin = (int) DensityUtil.dip2px(mContext, 20);
        /*y轴坐标像素*/
        textSize = (int) DensityUtil.dip2px(mContext, 12);
        /*底部文字距离底部距离*/
        bottomyear = (int) DensityUtil.dip2px(mContext, 19);
        /*底部文字像素*/
        bottomTextSize = (int) DensityUtil.dip2px(mContext, 16);
        /*底部文字像素*/
        bottomText = (int) DensityUtil.dip2px(mContext, 12);
        /*点图大小*/
        circleRadius = DensityUtil.dip2px(mContext, 0);
        /*图片虚线样式*/
        paintLine = new Paint();
        paintLine.setStyle(Paint.Style.STROKE);
        paintLine.setPathEffect(new DashPathEffect(new float[]{10f, 10f}, 1f));
        paintLine.setStrokeWidth(DensityUtil.dip2px(mContext, 1));
        paintLine.setAntiAlias(true);
        paintLine.setColor(0xFFD3D3D3);
        /*图的Y轴文字画笔*/
        paintText = new Paint();
        paintText.setStyle(Paint.Style.STROKE);
        paintText.setAntiAlias(true);
        paintText.setColor(Color.DKGRAY);
        paintText.setTextSize(textSize);
        /*图的底部文字画笔*/
        paintBootmText = new Paint();
        paintBootmText.setStyle(Paint.Style.STROKE);
        paintBootmText.setAntiAlias(true);
        paintBootmText.setColor(Color.DKGRAY);
        paintBootmText.setTextSize(bottomTextSize);
        /*折线图画笔*/
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineStrokeSize);
        linePaint.setTextSize(textSize);
        /*异常线画笔*/
        exceptionPaint = new Paint();
        exceptionPaint.setStyle(Paint.Style.STROKE);
        exceptionPaint.setAntiAlias(true);
    }

    /**
     * 外界传入的xy轴坐标数据
     */
    public void SetLables(String[] xLables, String[] yLables) {
        this.xLables = xLables;
        this.yLables = yLables;
    }

    /**
     * 添加要显示数据的线
     */
    public void addChartData(ChartData datas) {
        mChartDatas.add(datas);
    }

    /**
     * 设置y轴的最小、最大数值和一页放多少条数据
     */
    public void setMaxNumbersAndCount(int mincount, int maxCount, int xCount) {
        // xCount must be non-zero because getXcoord divides by it as an int; if max equals min,
        // getYCoord divides a float by zero and yields infinite or NaN coordinates.
        this.maxYNumber = maxCount;
        this.minYNumber = mincount;
        this.xCount = xCount;
    }

    private IClickCallBack mIClickCallBack;

    public void setClickCallBack(IClickCallBack clickCallBack) {
        this.mIClickCallBack = clickCallBack;
    }

    public interface IClickCallBack {

        void clickData(int position);

        void clickLoadMore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            int width = mWidth;
            // 每320个x轴坐标占一屏宽度
            int i = xLables.length / 320;
            realXLength = ((xLables.length % 320 == 0 ? 0 : 1) + i) * width;
            System.out.println();
        } catch (Exception e) {
            // A null xLables throws here, so with no labels the chart is one screen wide.
            realXLength = mWidth;
        }
        // Everything after this is shifted by the scroll offset; the y labels and the mask
        // subtract scrollingOffsetX again so that they stay fixed on screen.
        canvas.translate(scrollingOffsetX, 0);
        canvas.drawColor(bgColor);
        /*画出参考线*/
        drawAxes(canvas);
        /*画出折线*/
        drawDatas(canvas);

        // The order matters: the mask hides line segments scrolled under the label column, then
        // drawYText repaints the labels over the mask.
        drawClear(canvas);
        drawYText(canvas);
    }

    /**
     * 画Y轴参考线和轴值
     */
    private void drawAxes(Canvas canvas) {
        if (null != yLables) {
            int yLen = yLables.length;
            paintText.setStyle(Paint.Style.FILL);
            // Y轴
            for (int i = 0; i < yLen; i++) {
                // The integer division spreads the labels evenly from min to max: with 4 labels
                // and a range of 300, the values are 0, 100, 200 and 300, and label 0 sits at the
                // bottom.
                float y = getYCoord((maxYNumber - minYNumber) * i / (yLen - 1));
                Path path = new Path();
                path.moveTo(xMargin, y);
                // Grid lines run to realXLength, not mWidth, so they cover every scrollable
                // screen.
                path.lineTo(realXLength, y);
                canvas.drawPath(path, paintLine);
                // 轴值
                canvas.drawText(yLables[i], xMargin / 4 - scrollingOffsetX, y + DensityUtil.dip2px(mContext, 4), paintText);
            }
        }
    }

    /**
     * Jumps back to the first screen; it takes effect on the next draw.
     */
    public void setCurrentClickPosition() {
        scrollingOffsetX = 0;
    }

    /**
     * 用背景色遮住左侧区域，避免折线挡住Y轴文字
     */
    private void drawClear(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(bgColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // The rectangle covers x from 0 to 40dp and y from 40dp down to the bottom, in screen
        // terms once the translation is cancelled.
        canvas.drawRect(0 - scrollingOffsetX, DensityUtil.dip2px(mContext, 40), DensityUtil.dip2px(mContext, 40)
                - scrollingOffsetX, mHeight, paint);
    }

    /**
     * Repeats drawAxes' label positions so the labels end up above both the lines and the mask.
     */
    private void drawYText(Canvas canvas) {
        if (null != yLables) {
            int yLen = yLables.length;
            // Y轴
            for (int i = 0; i < yLen; i++) {
                float y = getYCoord((maxYNumber - minYNumber) * i / (yLen - 1));
                paintText.setStyle(Paint.Style.FILL);
                // 轴值
                canvas.drawText(yLables[i], xMargin / 4 - scrollingOffsetX, y + DensityUtil.dip2px(mContext, 4), paintText);
            }
        }
    }

    private void drawDatas(Canvas canvas) {
        for (ChartData data : mChartDatas) {
            linePaint.setColor(0xFF2ACA6A);
            linePaint.setStyle(Paint.Style.STROKE);
            float lastx = 0;
            float lasty = 0;
            for (int i = 0; i < data.datas.size(); i++) {
                // getYCoord expects an offset from minYNumber, so the minimum is subtracted first.
                float y = getYCoord(data.datas.get(i).first - minYNumber);
                float x = getXcoord(i);
                // The first point has no predecessor; each later point draws a segment back to the
                // previous one.
                if (i > 0) {
                    // 获取第i-1个和第i个的x、y坐标，然后画线
                    canvas.drawLine(x, y, lastx, lasty, linePaint);
                }
                lastx = x;
                lasty = y;
                // 画圆点
                linePaint.setStyle(Paint.Style.FILL);
                // circleRadius is 0 here, so the point markers have no visible size.
                canvas.drawCircle(x, y, circleRadius, linePaint);
            }
        }
    }

    /**
     * 根据y轴的值获得像素y坐标
     */
    private float getYCoord(float value) {
        // Example: with chartHeight 300, a range of 0..300 and topHeight 50, the value 150 maps to
        // 300 - 150 + 50 = 200; 0 maps to 350 (bottom) and 300 maps to 50 (top).
        int chartHeight = (mHeight - topHeight - bottomHeight - yMargin);
        return chartHeight - chartHeight * value / (maxYNumber - minYNumber) + topHeight;
    }

    /**
     * 根据index获取坐标位置
     */
    private float getXcoord(int index) {
        int width = mWidth - xMargin;
        // Example: mWidth 1055, xMargin 55 and xCount 5 give xspan 200, so index 0 is at x = 155
        // and index 1 at x = 355; later indexes go past the screen width into the scrollable area.
        int xspan = width / xCount;
        return xMargin + index * xspan + xspan / 2;
    }

    /**
     * Reached only when the touch listener does not consume the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.setIsLongpressEnabled(true);
        return mGestureDetector.onTouchEvent(event);
    }

    class InnerGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true on down keeps the detector receiving the rest of the gesture, so scrolls
         * are detected.
         */
        @Override
        public boolean onDown(MotionEvent e) {

            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            // A tap only redraws; the click callback is not called.
            invalidate();
            return super.onSingleTapUp(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            scrollingOffsetY += -distanceY;
            scrollingOffsetX += -distanceX;
            // Offset 0 shows the first screen; the offset cannot go positive.
            if (scrollingOffsetX > 0) {// 偏移控制，随时保证第一条有数据的坐标靠左对其
                scrollingOffsetX = 0;
            }
            // Example: 3 screens of 1080 give a floor of -2160, which leaves the last screen flush
            // with the right edge. This check runs second, so it wins when both bounds apply.
            if (scrollingOffsetX <= -realXLength+mWidth) {
                scrollingOffsetX = -realXLength+mWidth;
            }
            invalidate();
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    /**
     * Removes every line; the labels and the range stay as they were.
     */
    public void clearData() {
        mChartDatas.clear();
    }
}
