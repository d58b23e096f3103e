/*
 * Draws one or more line series on a chart that scrolls sideways, placing point i of every series
 * in column i, with xCount columns per screen width. Callers pass labels, the Y range and the
 * column count, add ChartData series, and then get drawing through invalidate. onDraw lays down
 * the dashed grid with Y labels, the green bottom band with date and time text, the series titles
 * and polylines, and the highlight for the selected column. A GestureDetector fed by the touch
 * listener turns drags into a clamped scrollingOffsetX, applied through canvas.translate, and
 * turns taps into a column index sent through IClickCallBack. Items that must stay fixed on screen
 * subtract scrollingOffsetX from their X.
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
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;

import com.galvevio.mobile.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 按X坐标平均分布
 */
public class ChartViewXT extends View
{

    private int bgColor = Color.WHITE;
    private Context mContext;
    Paint linePaint;
    Paint paintLine;
    Paint paintText;
    Paint paintBootmText;
    private float circleRadius;
    private int bottomHeight;
    private int textSize;
    private int bottomText;
    private int mHeight;
    private int xMargin;
    private int yMargin;
    private int bottomyear;
    Paint exceptionPaint;
    /**
     * getYCoord divides by maxYNumber - minYNumber, so the two bounds should differ.
     */
    private int maxYNumber = 300;
    private int minYNumber = 0;
    /**
     * Number of columns that fit in one screen width. It is an integer divisor in getXcoord and
     * setClick, so it must be positive.
     */
    private int xCount = 5;
    private int lineStrokeSize;
    private int bottomTextSize;
    private int topHeight;
    private int mWidth;
    /**
     * Selected column index, -1 for none. It is drawn only while it lies between 0 and
     * toalPosition.
     */
    private int currentClickPosition = -1;
    private IClickCallBack mIClickCallBack;

    /**
     * Parsed by position in drawAxes: a label shaped like "YYYY-MM-DD hh:mm" gives "MM-DD",
     * "hh:mm" and the year "YYYY".
     */
    public String[] xLables;
    public String[] yLables;

    /**
     * Series are drawn in list order, and each one also places a title in the top strip.
     */
    public List<ChartData> mChartDatas = new ArrayList<ChartData>();
    private GestureDetector mGestureDetector;
    /**
     * Zero or negative. onScroll keeps it between mWidth - realXLength and 0, so the left edge of
     * the content never moves right of the screen edge.
     */
    private int scrollingOffsetX;
    /**
     * Full scrollable content width, always a whole number of screen widths. It is recomputed in
     * onDraw and in showRight.
     */
    private int realXLength;
    private int scrollingOffsetY;

    /**
     * drawDatas plots the first value of each pair, and color sets the line, point and title paint
     * for the series.
     */
    public static class ChartData
    {
        public int color;
        public String title;
        public List<Pair<Float, Boolean>> datas = new ArrayList<Pair<Float, Boolean>>();
    }

    /**
     * clickData receives a column index from setClick or setCurrentClickPosition. clickLoadMore
     * fires on taps in the bottom-left block.
     */
    public interface IClickCallBack
    {
        public void clickData(int position);

        public void clickLoadMore();
    }

    public ChartViewXT(Context context)
    {
        this(context, null);
    }

    public ChartViewXT(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context);
    }

    /**
     * The spec mode is ignored and the given sizes are taken as they are. All coordinate math
     * reads mWidth and mHeight, so nothing is laid out usefully before the first measure.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        android.view.View.MeasureSpec.getMode(widthMeasureSpec);
        final int wSize = android.view.View.MeasureSpec.getSize(widthMeasureSpec);
        android.view.View.MeasureSpec.getMode(heightMeasureSpec);
        final int hSize = android.view.View.MeasureSpec.getSize(heightMeasureSpec);

        int max = wSize;
        mWidth = max;
        mHeight = hSize;
        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * Highest index a tap may select. It stays -1 until setCurrentClickPosition sets it, so until
     * then taps select nothing.
     */
    private int toalPosition = -1;

    private void initViews(Context context)
    {
        this.mContext = context;
        mGestureDetector = new GestureDetector(context, new InnerGestureListener());
        // Returning true consumes every touch, and the gesture detector receives each event.
        setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                mGestureDetector.onTouchEvent(event);
                return true;
            }
        });
        lineStrokeSize = DensityUtil.dip2px(mContext, 1);
        bottomHeight = DensityUtil.dip2px(mContext, 50);
        topHeight = DensityUtil.dip2px(mContext, 50);
        xMargin = DensityUtil.dip2px(mContext, 55);
        yMargin = DensityUtil.dip2px(mContext, 20);
        textSize = DensityUtil.dip2px(mContext, 12);
        bottomyear = DensityUtil.dip2px(mContext, 19);
        bottomTextSize = DensityUtil.dip2px(mContext, 16);
        bottomText = DensityUtil.dip2px(mContext, 12);
        circleRadius = DensityUtil.dip2px(mContext, 3);

        paintLine = new Paint();
        paintLine.setStyle(Style.STROKE);
        // Dashes 10 px long with 10 px gaps, at phase 1.
        paintLine.setPathEffect(new DashPathEffect(new float[] { 10, 10 }, 1));
        paintLine.setStrokeWidth(DensityUtil.dip2px(mContext, 1));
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
     * The arrays are kept by reference. Y label 0 sits at minYNumber and the last one at
     * maxYNumber.
     */
    public void SetLables(String[] xl, String[] yl)
    {
        this.xLables = xl;
        this.yLables = yl;
    }

    public void addChartData(ChartData data)
    {
        mChartDatas.add(data);
    }

    /**
     * Takes effect on the next draw, and callers must invalidate themselves.
     */
    public void setMaxNumbersAndCount(int min, int max, int count)
    {
        this.maxYNumber = max;
        this.minYNumber = min;
        this.xCount = count;
    }

    public void setClickCallBack(IClickCallBack callback)
    {
        mIClickCallBack = callback;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        try
        {
            // Pages are ceil(labels / xCount). With 12 labels and xCount 5 that is 2 + 1 = 3, so
            // realXLength is 3 * mWidth. A null xLables or an xCount of zero throws here, and the
            // width falls back to one screen.
            realXLength = mWidth * (xLables.length / xCount + (xLables.length % xCount == 0 ? 0 : 1));
        }
        catch (Exception e)
        {
            realXLength = mWidth;
        }
        // Everything drawn after this moves with the scroll.
        canvas.translate(scrollingOffsetX, 0);

        canvas.drawColor(bgColor);
        drawAxes(canvas);
        drawDatas(canvas);
        drawClickLine(canvas);

        // Paints the background over a 40dp strip at the left of the screen. This hides grid lines
        // and points that scroll under the Y labels, and drawYText then draws those labels again
        // on top.
        drawClear(canvas);

        drawYText(canvas);
    }

    private void drawYText(Canvas canvas)
    {
        if (yLables != null)
        { // 如果标签不为空，有几个标签，就要画几个刻度
            // Label i sits at value i * range / (yCount - 1), using integer math. Range 300 with 4
            // labels gives 0, 100, 200 and 300. A single label makes the divisor zero and throws.
            int yCount = yLables.length;
            for (int i = 0; i < yCount; i++)
            {
                // 计算出Y的坐标
                float tempY = getYCoord(i * (maxYNumber - minYNumber) / (yCount - 1));
                // The shared text paint is switched to FILL before it draws.
                paintText.setStyle(Style.FILL);
                // 画Y坐标的刻度描述
                canvas.drawText(yLables[i], xMargin / 4 - scrollingOffsetX,
                        DensityUtil.dip2px(mContext, 4) + tempY, paintText);
            }
        }
    }

    private void drawAxes(Canvas canvas)
    {
        if (yLables != null)
        { // 如果标签不为空，有几个标签，就要画几条线
            int yCount = yLables.length;
            for (int i = 0; i < yCount; i++)
            {
                // 计算出Y的坐标
                float tempY = getYCoord(i * (maxYNumber - minYNumber) / (yCount - 1));
                // 画X轴方向上的辅助虚线
                Path path = new Path();
                // Starts at xMargin in content coordinates, so it scrolls, and it runs to the end
                // of the last page.
                path.moveTo(xMargin, tempY);
                path.lineTo(realXLength, tempY);
                canvas.drawPath(path, paintLine);

                // 画Y坐标的刻度描述
                paintText.setStyle(Style.FILL);
                canvas.drawText(yLables[i], xMargin / 4 - scrollingOffsetX,
                        DensityUtil.dip2px(mContext, 4) + tempY, paintText);
            }
            // 画底部
            Paint paintBottom = new Paint();
            paintBottom.setColor(0xff24ad5b);
            paintBottom.setStyle(Style.FILL);
            // The band covers the full content width and scrolls with it.
            canvas.drawRect(0, mHeight - bottomHeight, realXLength, mHeight, paintBottom);
            // xLables is dereferenced without a check here, so it must be set whenever yLables is.
            for (int i = 0; i < xLables.length; i++)
            {

                try
                {
                    // 画X轴刻度上的文字
                    float xcoordinate = getXcoord(i);
                    // A label too short or missing its space throws, and the empty catch only
                    // skips that column's text. With bottomHeight 50 px, the date baseline is 25
                    // px above the bottom and the time baseline 7 px above it.
                    String date = (String) xLables[i].split(" ")[0].subSequence(5, 10);
                    String time = (String) xLables[i].split(" ")[1].subSequence(0, 5);

                    // 日期
                    canvas.drawText(date, xcoordinate - paintBootmText.measureText(date) / 2,
                            mHeight - bottomHeight * 2 / 4, paintBootmText);
                    // 时间
                    canvas.drawText(time, xcoordinate - paintBootmText.measureText(time) / 2,
                            mHeight - bottomHeight / 7, paintBootmText);
                }
                catch (Exception e)
                {
                }

            }

            // 画年份块
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setStyle(Paint.Style.FILL);
            p.setColor(0xff374454);
            // Fixed 50dp block at the left of the screen, drawn over the band.
            canvas.drawRect(0 - scrollingOffsetX, mHeight - bottomHeight,
                    DensityUtil.dip2px(mContext, 50) - scrollingOffsetX, mHeight, p);
            // 画年份
            p.setStyle(Paint.Style.FILL);
            p.setTextSize(bottomyear);
            p.setColor(0xffd4b179);
            // The year comes from the first label, unless that label equals the literal exactly.
            if (!xLables[0].equals("2014-01-01"))
            {
                String year = (String) xLables[0].split(" ")[0].subSequence(0, 4);
                canvas.drawText(year, DensityUtil.dip2px(mContext, 2) - scrollingOffsetX,
                        mHeight - bottomHeight * 2 / 3, p);
            }

            // 更多
            p.setStyle(Paint.Style.FILL);
            p.setTextSize(bottomText);
            p.setColor(Color.WHITE);
            // This text marks the area that setClick treats as the load-more target.
            canvas.drawText("加载更多", DensityUtil.dip2px(mContext, 2) - scrollingOffsetX, mHeight
                    - bottomHeight / 4, p);
        }

    }

    private void drawClear(Canvas canvas)
    {
        Paint clearPaint = new Paint();
        clearPaint.setColor(bgColor);
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setAntiAlias(true);
        // 清空y刻度部分
        canvas.drawRect(0 - scrollingOffsetX, DensityUtil.dip2px(mContext, 40),
                DensityUtil.dip2px(mContext, 40) - scrollingOffsetX, mHeight - bottomHeight,
                clearPaint);
    }

    /**
     * A single series has its title centred at the top. With several, the width is split evenly:
     * with mWidth 1000 and two series, the second title centres near 750 shifted 15dp right, with
     * a circle and a short line drawn to its left as a legend.
     */
    private void drawDatas(Canvas canvas)
    {
        int currentPos = 0;
        // 画线，顶部画出title
        for (ChartData chartData : mChartDatas)
        {
            linePaint.setColor(chartData.color);

            String title = chartData.title;
            linePaint.setStyle(Paint.Style.FILL);

            if (mChartDatas.size() <= 1)
            {
                // Measured with paintText and drawn with linePaint. Both paints use textSize.
                canvas.drawText(title, mWidth / 2 - paintText.measureText(title) / 2
                        - scrollingOffsetX, topHeight * 2 / 3, linePaint);
            }
            else
            {

                int width = mWidth / mChartDatas.size();
                float textX = width * currentPos + width / 2 - paintText.measureText(title) / 2
                        - scrollingOffsetX + DensityUtil.dip2px(mContext, 15);
                canvas.drawText(title, textX, topHeight / 2 + textSize / 2, linePaint);

                canvas.drawCircle(textX - DensityUtil.dip2px(mContext, 15), topHeight / 2,
                        circleRadius, linePaint);
                canvas.drawLine(textX - DensityUtil.dip2px(mContext, 25), topHeight / 2, textX
                        - DensityUtil.dip2px(mContext, 5), topHeight / 2, linePaint);
                currentPos++;
            }

            linePaint.setStyle(Paint.Style.STROKE);

            float tempY = 0, tempX = 0;
            for (int i = 0; i < chartData.datas.size(); i++)
            {
                // Subtracts minYNumber because getYCoord measures values from the bottom of the
                // range.
                float currentY = getYCoord(chartData.datas.get(i).first - minYNumber);
                float currentX = getXcoord(i);

                // 连接上一个点
                if (i > 0)
                {
                    // Each segment joins this point to the one before it. The first point has no
                    // segment.
                    canvas.drawLine(currentX, currentY, tempX, tempY, linePaint);
                }
                tempY = currentY;
                tempX = currentX;

                linePaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(currentX, currentY, circleRadius, linePaint);
            }
        }
    }

    /**
     * 计算Y轴坐标
     * 
     * @param value
     */
    private float getYCoord(float value)
    {
        // The value is measured from minYNumber: callers pass it less minYNumber. With mHeight
        // 600, topHeight 50, bottomHeight 50 and yMargin 20, cartHeight is 480. A value of 150 on a
        // range of 300 maps to 480 - 240 + 50 = 290; 0 maps to 530 and 300 maps to 50.
        int cartHeight = mHeight - topHeight - bottomHeight - yMargin;
        return (float) (cartHeight - cartHeight * value / (maxYNumber - minYNumber) + topHeight);
    }

    /**
     * 计算X轴坐标
     * 
     * @param position
     */
    private float getXcoord(int position)
    {
        // With mWidth 1000, xMargin 150 and xCount 5: cartWidth is 850 and dataWidth 170. Position
        // 0 maps to 235, and position 6 maps to 1255, on the second page. The integer division
        // drops any remainder.
        int cartWidth = mWidth - xMargin;
        int dataWidth = cartWidth / xCount;
        return (float) (xMargin + position * dataWidth + dataWidth / 2);
    }

    /**
     * 模拟一次左上角的点击并重绘
     */
    public void refluseEmpty()
    {
        // The point (10, 11) is above the bottom band, so load-more cannot fire. The chart branch
        // runs only if yMargin in pixels is below 11.
        setClick(10, 11);
        invalidate();
    }

    /**
     * x is a screen coordinate, so scrollingOffsetX is subtracted to reach content space. With
     * oneDateWidth 170, xMargin 150, offset -1000 and a tap at 300, the result is (300 + 1000 -
     * 150) / 170 = 6.76, giving column 6. getXcoord(6) is 1255, and 1255 - 300 - 1000 = -45, which
     * is within 100, so clickData(6) fires.
     */
    public void setClick(float x, float y)
    {
        int position = currentClickPosition;
        // 在图表区域内
        if (y > yMargin && y < mHeight - bottomHeight)
        {
            // The width is divided as integers before it becomes a float.
            float oneDateWidth = (mWidth - xMargin) / xCount;
            // The int cast truncates toward zero, so a tap up to one column left of xMargin still
            // gives 0.
            currentClickPosition = (int) ((x - scrollingOffsetX - xMargin) / (oneDateWidth));
            // 在数据范围内
            if (currentClickPosition >= 0 && currentClickPosition <= toalPosition)
            {
                if (Math.abs(getXcoord(currentClickPosition) - x + scrollingOffsetX) < 100
                        && mIClickCallBack != null)
                {
                    mIClickCallBack.clickData(currentClickPosition);
                }
            }
            else
            {
                // 只画之前的
                currentClickPosition = position;
            }
        }
        // 如果点击了加载更多
        if (x > 0 && x < xMargin + 20 && y > mHeight - bottomHeight && y < mHeight && mIClickCallBack != null)
        {
            mIClickCallBack.clickLoadMore();
        }
    }

    /**
     * Both values are always stored. The callback and redraw happen only when the index falls on
     * the first page, 0 to xCount - 1.
     */
    public void setCurrentClickPosition(int currentClickPosition, int toalPosition)
    {
        try
        {
            this.currentClickPosition = currentClickPosition;
            this.toalPosition = toalPosition;
            if (currentClickPosition >= 0 && currentClickPosition < xCount)
            {
                if (mIClickCallBack != null)
                {
                    mIClickCallBack.clickData(currentClickPosition);
                }
                invalidate();
            }
        }
        catch (Exception e)
        {
        }

    }

    /**
     * Recolours the shared dashed paint green for the marker and restores the grey afterwards, so
     * the next frame's grid stays grey. It then redraws the left block with the year of the
     * selected label in place of the first label's year.
     */
    private void drawClickLine(Canvas canvas)
    {

        if (!xLables[0].equals("2014-01-01") && currentClickPosition >= 0
                && currentClickPosition <= toalPosition)
        {

            Path path = new Path();
            paintLine.setColor(0xff24ad5b);
            path.moveTo(getXcoord(currentClickPosition), yMargin + 20);
            path.lineTo(getXcoord(currentClickPosition), mHeight - bottomHeight);
            canvas.drawPath(path, paintLine);
            paintLine.setColor(0xffd3d3d3);

            // 底部块块
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setStyle(Paint.Style.FILL);
            p.setColor(0xff374454);
            canvas.drawRect(0 - scrollingOffsetX, mHeight - bottomHeight,
                    DensityUtil.dip2px(mContext, 50) - scrollingOffsetX, mHeight, p);
            // 画年份
            p.setStyle(Paint.Style.FILL);
            p.setTextSize(bottomyear);
            p.setColor(0xffd4b179);

            if (!xLables[0].equals("2014-01-01"))
            {
                String year = (String) xLables[currentClickPosition].split(" ")[0].subSequence(0, 4);
                canvas.drawText(year, DensityUtil.dip2px(mContext, 2) - scrollingOffsetX,
                        mHeight - bottomHeight * 2 / 3, p);
            }
            // 更多
            p.setStyle(Paint.Style.FILL);
            p.setTextSize(bottomText);
            p.setColor(Color.WHITE);
            canvas.drawText("加载更多", DensityUtil.dip2px(mContext, 2) - scrollingOffsetX, mHeight
                    - bottomHeight / 4, p);
        }

    }

    class InnerGestureListener extends SimpleOnGestureListener
    {

        /**
         * Claims the gesture at its start so the detector goes on to report taps and scrolls.
         */
        public boolean onDown(MotionEvent e)
        {
            return true;
        }

        public boolean onSingleTapUp(MotionEvent e)
        {
            setClick(e.getX(), e.getY());
            invalidate();

            return super.onSingleTapUp(e);
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {

            scrollingOffsetY += -distanceY;
            // distanceX is positive when the finger moves left, so the content moves left.
            // Compound assignment to int drops the fraction on each event.
            scrollingOffsetX += -distanceX;
            if (scrollingOffsetX > 0)
            {
                scrollingOffsetX = 0;
            }
            // With realXLength 3000 and mWidth 1000, the offset stays within -2000 to 0. This
            // bound is applied last, so it wins if realXLength is ever below mWidth.
            if (scrollingOffsetX <= -realXLength + mWidth)
            {
                scrollingOffsetX = -realXLength + mWidth;
            }

            invalidate();
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        public void onLongPress(MotionEvent e)
        {

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Long press is turned on before the event is forwarded to the detector.
        mGestureDetector.setIsLongpressEnabled(true);

        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * Scrolls to the last page: 3000 wide content on a 1000 px screen gives an offset of -2000.
     * Unlike onDraw, there is no fallback here, so xLables and a positive xCount must already be
     * set.
     */
    public void showRight()
    {
        realXLength = mWidth * (xLables.length / xCount + (xLables.length % xCount == 0 ? 0 : 1));
        scrollingOffsetX = -realXLength + mWidth;
        invalidate();
    }

    /**
     * Labels, Y range, xCount and scroll offset are kept, and only the series and the selection
     * are reset.
     */
    public void clearData()
    {
        // The selection, which indexes the series, goes with them. This does not redraw; call
        // invalidate afterwards.
        mChartDatas.clear();
        currentClickPosition = -1;
        toalPosition = -1;
    }
}
