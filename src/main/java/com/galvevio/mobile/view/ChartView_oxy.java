/*
 * Draws a fixed line chart of one or more coloured, titled polylines over dashed grid lines with
 * y-axis labels. Callers set the labels, the y range and the number of points per screen, then add
 * ChartData. onDraw sizes the grid from the x label count, draws the grid, then each series' title
 * or legend, then its polyline, and finally the y labels again. The view ignores touches and its
 * scroll offset always stays 0, so only the first screen of points is ever visible.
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
import android.view.MotionEvent;
import android.view.View;

import com.galvevio.mobile.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class ChartView_oxy extends View {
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
    private int xCount = 100;

    /**
     * title is drawn as a heading or legend entry and must be non-null; color is used for the
     * title, the legend and the line, and the default of 0 has zero alpha, so an unset color draws
     * nothing visible.
     */
    public static class ChartData {
        public List<Pair<Float, Boolean>> datas = new ArrayList<>();
        public String title;
        public int color;
    }

    /**
     * 一个ChartData就是一条线
     */
    public List<ChartData> mChartDatas = new ArrayList<>();

    public ChartView_oxy(Context context) {
        this(context, null);
    }

    /**
     * Uses the offered sizes whatever the measure mode.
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

    public ChartView_oxy(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        mContext = context;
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
        circleRadius = DensityUtil.dip2px(mContext, 3);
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
            // The number of screens is labels / xCount, rounded up: 250 labels with xCount 100
            // give 3 screens. A null xLables or an xCount of 0 throws here and falls back to one
            // screen width.
            int i = xLables.length / xCount;
            realXLength = ((xLables.length % xCount == 0 ? 0 : 1) + i) * width;
        } catch (Exception e) {
            realXLength = mWidth;
        }
        // scrollingOffsetX is never assigned in this class, so this translation and every
        // subtraction of it are zero.
        canvas.translate(scrollingOffsetX, 0);
        canvas.drawColor(bgColor);
        /*画出参考线*/
        drawAxes(canvas);
        /*画出折线*/
        drawDatas(canvas);
        // Drawn last so the labels sit above the polylines.
        drawYText(canvas);
    }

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

    /**
     * 画Y轴参考线和轴值
     */
    private void drawAxes(Canvas canvas) {
        if (null != yLables) {
            int yLen = yLables.length;
            paintText.setStyle(Paint.Style.FILL);
            // Y轴
            for (int i = 0; i < yLen; i++) {
                // Same even spacing as drawYText: with 4 labels and a range of 300, the grid lies
                // at 0, 100, 200 and 300.
                float y = getYCoord((maxYNumber - minYNumber) * i / (yLen - 1));
                Path path = new Path();
                path.moveTo(xMargin, y);
                path.lineTo(realXLength, y);
                canvas.drawPath(path, paintLine);
                // 轴值
                canvas.drawText(yLables[i], xMargin / 4 - scrollingOffsetX, y + DensityUtil.dip2px(mContext, 4), paintText);
            }
        }
    }

    private void drawDatas(Canvas canvas) {
        int id = 0;
        for (ChartData data : mChartDatas) {
            // The fill style is set while the title is drawn; the style goes back to stroke before
            // the polyline.
            linePaint.setColor(data.color);
            String tilte = data.title;
            linePaint.setStyle(Paint.Style.FILL);
            // A single series gets a centred title; its width is measured with paintText, which
            // has the same text size as linePaint.
            if (mChartDatas.size() <= 1) {
                canvas.drawText(tilte, mWidth / 2 - paintText.measureText(tilte, 0, tilte.length()) / 2 - scrollingOffsetX, topHeight * 2 / 3, linePaint);
            } else {
                // 多条线时标题横向平分，并在标题左侧画出图例
                int i = mWidth / mChartDatas.size();
                // Each series gets an equal share of the width: with mWidth 1000 and 2 series, the
                // shares are 500 px wide, and the second title is centred on x = 750.
                canvas.drawText(tilte, i * id + i / 2 - paintText.measureText(tilte, 0, tilte.length()) / 2 - scrollingOffsetX, topHeight / 2 + textSize / 2, linePaint);
                // A legend dot sits 15dp left of where the title starts, at the title's
                // mid-height.
                canvas.drawCircle(i * id + i / 2 - paintText.measureText(tilte, 0, tilte.length()) / 2 - DensityUtil.dip2px(mContext, 15) - scrollingOffsetX, topHeight / 2, circleRadius, linePaint);
                // A legend dash runs from 25dp to 5dp left of the title, across the dot.
                canvas.drawLine(i * id + i / 2 - paintText.measureText(tilte, 0, tilte.length()) / 2 - DensityUtil.dip2px(mContext, 25) - scrollingOffsetX, topHeight / 2, i * id + i / 2 - paintText.measureText(tilte, 0, tilte.length()) / 2 - DensityUtil.dip2px(mContext, 5) - scrollingOffsetX, topHeight / 2, linePaint);
                // id counts only the series that take the multi-series branch, so it matches the
                // index of the share.
                id++;
            }
            linePaint.setStyle(Paint.Style.STROKE);
            float lastx = 0;
            float lasty = 0;
            for (int i = 0; i < data.datas.size(); i++) {
                // Values are offset by minYNumber before mapping, as getYCoord expects.
                float y = getYCoord(data.datas.get(i).first - minYNumber);
                float x = getXcoord(i);
                if (i > 0) {
                    // 获取第i-1个和第i个的x、y坐标，然后画线
                    canvas.drawLine(x, y, lastx, lasty, linePaint);
                }
                lastx = x;
                lasty = y;
                // 画圆点
                linePaint.setStyle(Paint.Style.FILL);
                // The radius is 0, so the points add no visible marker; the legend dots use
                // circleRadius instead.
                canvas.drawCircle(x, y, 0, linePaint);
            }
        }
    }

    /**
     * 根据y轴的值获得像素y坐标
     */
    private float getYCoord(float value) {
        // Example: with chartHeight 300, a range of 0..300 and topHeight 50, the value 60 maps to
        // y = 300 - 60 + 50 = 290.
        int chartHeight = (mHeight - topHeight - bottomHeight - yMargin);
        return chartHeight - chartHeight * value / (maxYNumber - minYNumber) + topHeight;
    }

    /**
     * 根据index获取坐标位置
     */
    private float getXcoord(int index) {
        int width = mWidth - xMargin;
        // With the default xCount of 100 and 1000 px after the margin, xspan is 10, so index 3 is
        // at x = 55 + 30 + 5 = 90; xspan truncates toward zero.
        int xspan = width / xCount;
        return xMargin + index * xspan + xspan / 2;
    }


    public void setCurrentClickPosition(int currentClickPosition) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch to the parent.
        return false;
    }

    /**
     * Removes every series; it takes effect at the next draw.
     */
    public void clearData() {
        mChartDatas.clear();
    }

    public void setClick(float x, float y) {

    }

}
