/*
 * Draws a blood-pressure reference chart onto a SurfaceView that the caller supplies, then
 * animates a pulsing dot at one reading. When the surface is created, the callback sizes the plot
 * from the view and paints the background, the axis labels and the nested colored bands once. It
 * then starts a worker thread that repaints the whole scene every 200 ms with a dot whose radius
 * changes each frame. The bands and the dot both turn readings into positions through two
 * piecewise scale functions. setCurrentValue only places the dot if it runs after the surface
 * exists, because it uses the sizes that init sets.
 */
package com.galvevio.mobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galvevio.mobile.util.DensityUtil;

public class CustomXueyaView {
	private Context mContext;
	/**画布*/
	private Canvas mCanvas;
	private int  backgroundColor = Color.WHITE;
	private SurfaceView sfv;
	private int sfHeight;
	private int sfWidth;
	
	private Paint mPaint = new Paint();
	private int xueyaTextSize;
	private int leftTextRange;
	private int topTextRange;
	private int rightTextRange;
	private int bottomTextRange;
	/**
	 * Size of the plot area inside the text margins; both stay zero until init runs in
	 * surfaceCreated.
	 */
	int rectHeight;
	int rectWidth;
	
	/**
	 * Each band below has an ARGB color and an X/Y pair. X is its limit on the horizontal axis
	 * (labelled 收缩压) and Y its limit on the vertical axis (labelled 舒张压). The band is filled from
	 * the chart's origin out to both limits.
	 */
	private  int dixueyaColor=0xff01eaca;
	private  int dixueya_X = 90;
	private  int dixueya_Y = 60;//血压值 mmHg
		
	private  int lixiangxueyaColor=0xff85fd93;
	private  int lixiangxueya_X = 120;
	private  int lixiangxueya_Y = 80;//血压值 mmHg
	
	private  int zhengchangxueyaColor=0xff01c136;
	private  int zhengchangxueya_X = 140;
	private  int zhengchangxueya_Y = 90;//血压值 mmHg
	
	private  int shousuoColor=0xffffb232;
	private  int shousuo_X = 185;
	private  int shousuo_Y = 90;//血压值 mmHg
		
	private  int yijiColor=0xfff97640;
	private  int yiji_X = 160;
	private  int yiji_Y = 100;//血压值 mmHg
		
	private  int erjiColor=0xffb43173;
	private  int erji_X = 180;
	private  int erji_Y = 110;//血压值 mmHg
	
	private  int sanjiColor=0xffee2e23;
	private  int sanji_X = 185;
	private  int sanji_Y = 120;//血压值 mmHg
	
	private  SurfaceHolder sfh;
	
	public CustomXueyaView(Context context,SurfaceView msfv) {
		super();
		this.mContext = context;
		this.sfv = msfv;
		// Puts the surface above the window and lets unpainted pixels show through; every frame
		// still fills it with backgroundColor.
		this.sfv.setZOrderOnTop(true);
		this.sfv.getHolder().setFormat(PixelFormat.TRANSPARENT);
		final SurfaceHolder infoHolder = msfv.getHolder();

		infoHolder.addCallback(new SurfaceHolder.Callback() {
			
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				
				// init has to come first: sfWidth, sfHeight and the margins it reads from sfv feed
				// the lock rectangle and every coordinate drawn below.
				init();
				
				sfh = holder;
				mCanvas = sfh.lockCanvas(new Rect(0,0,sfWidth,sfHeight));
				
				//画背景
				mCanvas.drawColor(backgroundColor);
				//画文字
				drawText(mCanvas);
				//画方形区域
				drawSquare(mCanvas);
				
				sfh.unlockCanvasAndPost(mCanvas);
				
				// The animation thread starts only after the first static frame has been posted.
				startShiny();
			}
						
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width,
					int height) {
				
			}
			
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// stopShiny joins the thread, so no frame is locked on a surface that is being
				// destroyed.
				stopShiny();
			}

		});
		
	}
	private void init() {
		//初始化画布各项参数
		sfHeight = sfv.getHeight();
		// Sizes are read only here; surfaceChanged does nothing, so a later resize keeps the old
		// layout.
		sfWidth = sfv.getWidth();
		//设置文字规格
		xueyaTextSize = DensityUtil.dip2px(mContext, 12);

		leftTextRange = DensityUtil.dip2px(mContext, 25);
		topTextRange = DensityUtil.dip2px(mContext, 20);
		rightTextRange = DensityUtil.dip2px(mContext, 20);
		bottomTextRange = DensityUtil.dip2px(mContext, 20);
		// Example: a 300 px tall view at density 2 has 40 px top and bottom margins, so rectHeight
		// = 220.
		rectHeight = sfHeight-topTextRange-bottomTextRange;
		rectWidth = sfWidth - leftTextRange - rightTextRange;
		
        
	}
	/**横向坐标*/
	private float getScaleXByValue(int value) {
		float result = 0;
		float maxLenth = 125.0f;
		
		if(value<=90) {
			// Values up to 90 are squeezed into the first 0.24 of the width, e.g. 90 → 90/375 =
			// 0.24, which meets the middle branch at the same point.
			result = value/(3.0f*maxLenth);
		}
		else if(value>=185) {
			result = 1.0f;
		}else {
			// Example: 140 → 50/125 + 0.24 = 0.64. At 185 the formula would give exactly 1.0,
			// which matches the clamp above.
			result = (value-90)/maxLenth+(30.0f/maxLenth);
		}
		
		return result;
		
	}
	
	/**纵向坐标*/
	private float getScaleYByValue(int value) {
		float result = 0;
		float maxLenth = 80.0f;
		if(value<=60) {
			// Values up to 60 take the first quarter, e.g. 60 → 60/240 = 0.25.
			result = value/(3.0f*maxLenth);
		}else if(value>=120) {
			result = 1.0f;
		}else {
			// Example: 90 → 30/80 + 0.25 = 0.625. At 120 it reaches 1.0, which matches the clamp.
			result = (value-60)/maxLenth+(20.0f/maxLenth);
		}

		return result;
	}
	/**画文字*/
	private void drawText(Canvas canvas) {
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(xueyaTextSize);
		//纵坐标 字
		canvas.drawText("舒张压", leftTextRange/2, topTextRange*2/3, mPaint);
		//横坐标 字
		canvas.drawText("收", sfWidth-rightTextRange*0.8f, sfHeight-bottomTextRange*1.8f, mPaint);
		canvas.drawText("缩", sfWidth-rightTextRange*0.8f, sfHeight-bottomTextRange*1.0f, mPaint);
		canvas.drawText("压", sfWidth-rightTextRange*0.8f, sfHeight-bottomTextRange*0.2f, mPaint);
	}
	/**绘制血压参考区域*/
	private void drawSquare(Canvas canvas) {
		// Bands are drawn from the largest to the smallest. Each smaller band paints over the
		// lower-left part of the earlier ones, which leaves nested L-shaped zones, so changing
		// this order changes the chart.
		mPaint.setStyle(Style.FILL);
		mPaint.setAntiAlias(true);
		//三级高血压
		mPaint.setColor(sanjiColor);
		
		//x,y
		int x = sanji_X;
		int y = sanji_Y;
		
		String text =  "三级高血压";

		drawRectView(canvas,mPaint,x,y,text);
		//二级高血压
		mPaint.setColor(erjiColor);
		x = erji_X;
		y = erji_Y;
		text = "二级高血压";
		
		drawRectView(canvas,mPaint,x,y,text);
		//一级高血压
		mPaint.setColor(yijiColor);
		x = yiji_X;
		y = yiji_Y;
		text = "一级高血压";
		
		drawRectView(canvas,mPaint,x,y,text);
		
		//收缩期高血压
		mPaint.setColor(shousuoColor);
		x = shousuo_X;
		y = shousuo_Y;
		text = "单纯收缩期高血压";
		
		// This band spans the full width but starts at 90. Because it is drawn after the 160/100
		// band and before the 140/90 band, only its part to the right of 140 stays visible.
		drawRectViewForSHousuo(canvas,mPaint,x,y,text);
		//正常高值
		mPaint.setColor(zhengchangxueyaColor);
		x = zhengchangxueya_X;
		y = zhengchangxueya_Y;
		text = " 正常高值";

		drawRectView(canvas,mPaint,x,y,text);
		
		//理想血压
		mPaint.setColor(lixiangxueyaColor);
		x = lixiangxueya_X;
		y = lixiangxueya_Y;
		text = " 理想血压";

		drawRectView(canvas,mPaint,x,y,text);
		
		//低血压
		mPaint.setColor(dixueyaColor);
		x = dixueya_X;
		y = dixueya_Y;
		text = "  低血压";
		
		drawRectView(canvas,mPaint,x,y,text);
	}
	
	private void drawRectView(Canvas canvas, Paint paint,int xValue,int yValue,String text) {
		int left = leftTextRange;
		// Top edge: the scaled Y, measured up from the plot bottom and shifted by the top margin.
		// Example: rectHeight 220, Y = 90 (scale 0.625) → 220 - 137 + topTextRange = 83 +
		// topTextRange.
		int top = (int) (rectHeight-(rectHeight*getScaleYByValue(yValue)))+topTextRange;
		int right = (int) (rectWidth*getScaleXByValue(xValue))+leftTextRange;
		int bottom = rectHeight+bottomTextRange;
		canvas.drawRect(left, top, right, bottom, paint);
		
		//文字颜色
		paint.setColor(Color.BLACK);
		paint.setTextSize(xueyaTextSize);
		//计算文字起始位置
		float textRectLenth = right-left;
		// The label x is half the band's width minus 12 dp, measured from the canvas's left edge,
		// not from left.
		float startX = (float) (textRectLenth/2.0)-DensityUtil.dip2px(mContext, 12);
		//绘制区域内的字体
		canvas.drawText(text, startX, top+DensityUtil.dip2px(mContext, 15), paint);
		// Tick values are skipped where the scale clamps to 1 (X ≥ 185, Y ≥ 120), so the outermost
		// band gets no axis numbers.
		if(getScaleXByValue(xValue)<1) {
			canvas.drawText(String.valueOf(xValue), right-DensityUtil.dip2px(mContext, 5),sfHeight-(bottomTextRange/3), paint);
		}
		if(getScaleYByValue(yValue)<1) {
			canvas.drawText(String.valueOf(yValue), DensityUtil.dip2px(mContext, 2), top+DensityUtil.dip2px(mContext, 5), paint);
		}
		
	}
	/**绘制收缩压数据*/
	private void drawRectViewForSHousuo(Canvas canvas, Paint paint,int xValue,int yValue,String text) {
		int left = leftTextRange;
		int top = (int) (rectHeight-(rectHeight*getScaleYByValue(yValue)))+topTextRange;
		int right = (int) (rectWidth*getScaleXByValue(xValue))+leftTextRange;
		int bottom = rectHeight+bottomTextRange;
		canvas.drawRect(left, top, right, bottom, paint);
		//画文字
		paint.setColor(Color.BLACK);
		// Two pixels smaller than the other band labels. The next drawRectView sets the size back
		// to xueyaTextSize.
		paint.setTextSize(xueyaTextSize-2);
		// The label is placed 0.3 of the plot width left of the band's right edge and 25 dp below
		// its top.
		canvas.drawText(text, right-rectWidth*0.3f, top+DensityUtil.dip2px(mContext, 25), paint);
		//画长度线
		int yijiLeft = (int) (rectWidth*getScaleXByValue(yiji_X))+leftTextRange;
		int erjiLeft = (int) (rectWidth*getScaleXByValue(erji_X))+leftTextRange;
		canvas.drawLine(yijiLeft, sfHeight-bottomTextRange-DensityUtil.dip2px(mContext, 5), yijiLeft, sfHeight-bottomTextRange, paint);
		canvas.drawLine(erjiLeft, sfHeight-bottomTextRange-DensityUtil.dip2px(mContext, 5), erjiLeft, sfHeight-bottomTextRange, paint);
		
	}
	/**血压值点*/
	private float pointX;
	private float pointY;
	private Paint pointPaint = new Paint();
	
	public void setCurrentValue(int xxueyaValue,int shuxueyaValue) {
		pointPaint.setColor(Color.BLACK);
		pointPaint.setStyle(Style.FILL);
		// The dot uses the same mapping as the band rectangles. Before init, every size is zero
		// and pointX becomes 0, so drawShinyPoint skips the dot.
		pointX = (rectWidth*getScaleXByValue(xxueyaValue))+leftTextRange;
		pointY = rectHeight-(rectHeight*getScaleYByValue(shuxueyaValue))+topTextRange;
		int colopinkColor = 0xffdb46dd;
		// Every branch assigns the same pink, and the conditions nest. The dot is therefore pink
		// whenever systolic ≤ 185 and diastolic ≤ 120, and it keeps the black set above otherwise.
		if (xxueyaValue<=90&&shuxueyaValue<=60) {
			pointPaint.setColor(colopinkColor);
		}else if (xxueyaValue<=120&&shuxueyaValue<=80) {
			pointPaint.setColor(colopinkColor);
		}else if (xxueyaValue<=140&&shuxueyaValue<=90) {
			pointPaint.setColor(colopinkColor);
		}else if (xxueyaValue<=160&&shuxueyaValue<=100) {
			if (xxueyaValue>140&&shuxueyaValue<90) {
				pointPaint.setColor(colopinkColor);
			}else {
				pointPaint.setColor(colopinkColor);
			}
		}else if (xxueyaValue<=180&&shuxueyaValue<=110) {
			if (xxueyaValue>140&&shuxueyaValue<90) {
				pointPaint.setColor(colopinkColor);
			}else {
				pointPaint.setColor(colopinkColor);
			}
		}else if (xxueyaValue<=185&&shuxueyaValue<=120) {
			if (xxueyaValue>140&&shuxueyaValue<90) {
				pointPaint.setColor(colopinkColor);
			}else {
				pointPaint.setColor(colopinkColor);
			}
		}
	}
	
	//画点
	private float smallRadius = 4;
	private float largeRadius = 12;
	Thread shinyThread;
	private boolean shinyThreadFlag = false;
	
	private void drawShinyPoint(float radius) {
		
		// The whole scene is redrawn each frame because the locked canvas is repainted in full
		// before the dot is added.
		Canvas canvas = sfh.lockCanvas(new Rect(0,0,sfWidth,sfHeight));
		
		//画背景
		canvas.drawColor(backgroundColor);
		drawText(canvas);
		//画方形区域
		drawSquare(canvas);
		// The guard leaves out the dot while its position is still zero.
		if(pointX>0&&pointY>0)
		canvas.drawCircle(pointX, pointY, radius,pointPaint);
		sfh.unlockCanvasAndPost(canvas);
	}
	
	private void startShiny(){
		// Stopping any previous thread first keeps a single animation thread drawing to the
		// holder.
		stopShiny();
        shinyThreadFlag = true;
        shinyThread = new Thread(){  
            public void run(){  
                try
				{
					float radius = smallRadius;
                    while(shinyThreadFlag){
                    	
                    	// Starting from 4, the drawn radii cycle 7, 10, 4 (13 exceeds 12 and
                    	// resets), so one pulse lasts 600 ms.
                    	radius = radius+3f;
                    	if(radius>largeRadius) {
                    		radius = smallRadius;
                    	}
                        
                        drawShinyPoint(radius);
                        
                        // An interrupt during sleep throws, and the catch below ends run().
                        Thread.sleep(200);
                    }
                } catch (Exception e)
				{
				}  
            }
        };  
        shinyThread.start();
    }
	
	
	private void stopShiny() {
    	shinyThreadFlag = false;
    	if(shinyThread !=null) {
    		// The interrupt wakes the thread from sleep, and join waits on the caller's thread
    		// until the thread's current frame is finished.
    		shinyThread.interrupt();
    		try {
    			shinyThread.join();
    		} catch (InterruptedException e) {
    			// Restores the caller's interrupt status, which catching InterruptedException
    			// clears.
    			Thread.currentThread().interrupt();
    		}
    	}
    }
	
	
	
}
