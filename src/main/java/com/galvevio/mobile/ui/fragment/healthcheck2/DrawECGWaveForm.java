/*
 * Draws a scrolling ECG trace over a light grey grid on a transparent SurfaceView. When the
 * surface is created, the constructor paints a white background and the grid. InitCanvas caches
 * the holder, the view size and a green pen, and DrawtoView reuses those cached values on every
 * frame. Each frame keeps at most one screen width of samples and joins them into a polyline at
 * scaleX pixels per sample. It then redraws the background, the grid and the line inside one
 * locked canvas.
 */
package com.galvevio.mobile.ui.fragment.healthcheck2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.galvevio.mobile.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class DrawECGWaveForm {

    private SurfaceHolder sfh;
    private Paint mPaint;
    private int sfHeight;
    private int sfWidth;

    private Context mContext;

    private int tmpX = 0;
    private int tmpY = 0;

    private int scaleX = 2;
    private int scaleY = 1;
    private SurfaceView sfv;
    int tableSize;

    public int getMaxNumber() {

        // Gives the number of samples that fit across the view: a 1080 px wide view at scaleX 2
        // holds 540.
        return sfv.getWidth() / scaleX;
    }

    public DrawECGWaveForm(Context mContext, SurfaceView msfv) {
        this.mContext = mContext;
        sfv = msfv; // 初始化SurfaceView
        tableSize = DensityUtil.dip2px(mContext, 10);
        //设置为透明
        sfv.setZOrderOnTop(true);
        sfv.getHolder().setFormat(PixelFormat.TRANSPARENT);
        msfv.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceDestroyed(SurfaceHolder arg0) {

            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Paints the first frame so the grid shows before any data arrives.
                Canvas mCanvas = holder.lockCanvas(new Rect(0, 0, sfv.getWidth(), sfv.getHeight()));
                mCanvas.drawColor(Color.WHITE);
                drawBgTable(mCanvas);
                holder.unlockCanvasAndPost(mCanvas);
            }

            @Override
            public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

            }
        });
    }

    public void InitCanvas() {
        sfh = sfv.getHolder(); // 获得SurfaceHolder对象
        // Sizes are read once here. DrawtoView calls this only while sfh is null, so a later
        // resize is picked up only through CleanCanvas.
        sfHeight = sfv.getHeight();
        sfWidth = sfv.getWidth();
        mPaint = new Paint(); // 创建画笔
        mPaint.setColor(Color.GREEN); // 画笔颜色为绿色
        mPaint.setStrokeWidth(2); // 设置画笔粗细
        mPaint.setAntiAlias(true);

    }

    public void CleanCanvas() {
        InitCanvas();
        Canvas mCanvas = sfh.lockCanvas(new Rect(0, 0, sfv.getWidth(), sfv.getHeight()));
        mCanvas.drawColor(Color.WHITE);
        drawBgTable(mCanvas);
        sfh.unlockCanvasAndPost(mCanvas);
    }

    // 绘制心电波形：只取列表末尾一屏宽度的数据，连成折线画到画布上
    public synchronized void DrawtoView(List<Integer> ECGDataList) {
        // 判断SurfaceHolder对象是否为空
        if (sfh == null)
            InitCanvas();

        // 绘图开始位置
        tmpX = 0;// 临时X参数
        tmpY = sfHeight / 2;// 临时Y参数

        List<Integer> drawData = new ArrayList<Integer>();
        int size = ECGDataList.size();
        int maxNumber = sfWidth / scaleX;
        if (size > maxNumber) {
            for (int i = 0; i < maxNumber; i++) {
                try {
                    // Walks back from the end and inserts at the front, so the kept tail stays in
                    // order: with 700 samples and maxNumber 540, indices 160 to 699 are kept.
                    drawData.add(0, ECGDataList.get(size - 1 - i));

                } catch (Exception e) {
                    System.out.println("  drawData.add(0, ECGDataList.g------------");
                    return;
                }

            }
        } else {
            drawData = ECGDataList;
        }
        int ptsNumber = drawData.size();
        // 单次绘制到画布数据
        int posLst = 0;// 数据位置计算参数
        int posCan = 0;// 画布逐点扫描位置

        while (posLst < ptsNumber) {
            // drawLines reads four floats per segment, the start x,y and then the end x,y; each
            // sample ends one segment and starts the next.
            float[] drawPoints = new float[ptsNumber * 4];

            float ptX, ptY = tmpY;

            // 设置第一段线的起点
            if (tmpX == 0) {
                ptX = 0;
                ptY = tmpY;
            } else {
                ptX = tmpX;
                ptY = tmpY;
            }
            // The first segment starts at the left edge on the vertical midline.
            drawPoints[0] = ptX;
            drawPoints[1] = ptY;
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            int va1;
            // Taller displays use a larger upward offset when mapping samples to y, 55 dp instead
            // of 40 dp.
            if (windowManager.getDefaultDisplay().getHeight() >= 1920) {
                va1 = 55;
            } else {
                va1 = 40;
            }
            for (posCan = tmpX; posCan < sfWidth && posLst < ptsNumber; posCan += scaleX) {
                // 横坐标位置
                // 修正后的纵坐标
                int ecgYPos = 0;
                float ecg = 0;
                try {
                    // Larger values plot higher, since y = height - value - offset: a height of
                    // 600, a value of 100 and an offset of 120 px give y 380.
                    ecgYPos = sfHeight + (-1 * (drawData.get(posLst)) * scaleY) - DensityUtil.dip2px(mContext, va1);
                    ecg = ecgYPos;
                } catch (Exception e) {
                    e.printStackTrace();
                    ++posLst;
                    continue;
                }

                ptX = posCan;
                ptY = ecg;
                drawPoints[posLst * 4 + 2] = ptX;
                drawPoints[posLst * 4 + 3] = ptY;

                // The last sample only ends a segment, so no start point is written after it.
                if (posLst < ptsNumber - 1) {
                    // 给下一个做起点
                    drawPoints[posLst * 4 + 4] = ptX;
                    drawPoints[posLst * 4 + 5] = ptY;
                }

                posLst += 1;
            }
            // 取全局canvas
            Canvas mCanvas = sfh.lockCanvas(new Rect(0, 0, sfv.getWidth(), sfv.getHeight()));
            // lockCanvas returns null when the surface is not ready, and then this frame is
            // dropped.
            if (mCanvas == null) {
                return;
            }

            mCanvas.drawColor(Color.WHITE);
            drawBgTable(mCanvas);

            mCanvas.drawLines(drawPoints, mPaint);
            sfh.unlockCanvasAndPost(mCanvas); // 解锁
        }
    }

    public void drawBgTable(Canvas mCanvas) {

        Paint tmpPaint = new Paint();// 创建画笔

        tmpPaint.setColor(0xffc8c8c8);

        // Horizontal lines step outward from the vertical centre in both directions, so one always
        // lies on the midline; at i = 0 that line is drawn twice.
        for (int i = 0; i <= sfv.getHeight() / 2; i += tableSize) {
            mCanvas.drawLine(0.0f, (sfv.getHeight() / 2) - i, sfv.getWidth(), (sfv.getHeight() / 2) - i, tmpPaint);
            mCanvas.drawLine(0.0f, (sfv.getHeight() / 2) + i, sfv.getWidth(), (sfv.getHeight() / 2) + i, tmpPaint);
        }
        // Vertical lines start one cell in from the left edge; (height / 2) * 2 drops the last
        // pixel of an odd height.
        for (int i = tableSize; i <= sfv.getWidth(); i += tableSize) {
            mCanvas.drawLine(i, 0.0f, i, (sfv.getHeight() / 2) * 2, tmpPaint);
        }
    }

}
