/*
 * Draws a green pie wedge from 12 o'clock that the user resizes by dragging, with a percent
 * written beneath it. The owner sets position and size through the setters and then calls
 * initView, which fixes the rectangle, center, radius and starting angle. Touch events only record
 * the finger position. onDraw turns that position into an angle, tracks direction and whole turns,
 * and draws the wedge and the static TargetActivity.percent, which touch_move updates.
 */
package com.ralvelia.business.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

//可拖动调整百分比的扇形
class MyCircleViewB extends View {

    private Paint mPaint;
    private RectF rectF;
    
    private int left;
    
    private float mX, mY;
    private Path mPath;  
    private static final float TOUCH_TOLERANCE = 4; 
    
 // 操作半径
    private int circleR;
    // 操作圆心
    private float centerX;
    private double centerToTop;
    private int top;
    private boolean isCenterLocated = false;
    private int errorValue = 0; // 误差值
    private float angle; // 当前的角度
    private float lastAngle;
    private float lastBigAngel;
    private boolean isClockWise = true;
    private int circleCount = 0;
    private Context mContext;
    private boolean isFirst = true;

    private int bottom;
	private int viewWidth;
	private boolean isTrue = true;
	private int viewHeight;
    
    public MyCircleViewB(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public MyCircleViewB(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public MyCircleViewB(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    /**
     * When false, onTouchEvent ignores input but still consumes it.
     */
    public void setTouch(boolean isTrue){
    	this.isTrue = isTrue;
    }
    
    public void init() {
    	mPath = new Path(); 
        mPaint = new Paint();        
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.rgb(24, 168 ,71));
        mPaint.setTextSize(50);
        mPaint.setTextAlign(Paint.Align.CENTER); 
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(1);
    }
    
    public void setViewLeft(int left){
    	this.left = left;
    }
    
    public void setViewTop(int top){
    	this.top = top;
    }
    
    public void setViewBottom(int bottom){
    	this.bottom = bottom;
    }
    
    public void setViewSize(int viewWidth,int viewHeight){
    	this.viewWidth = viewWidth;
    	this.viewHeight = viewHeight;
    }
    
    public void initView(int percent) {
		angle = getAngleByAcosByPercent(percent);
		
		rectF = new RectF(left + errorValue, top + errorValue, left + viewWidth - errorValue, top + viewHeight- errorValue);
		// 确定操作圆盘轴心x坐标
		centerX = left + (viewWidth / 2);
		// 确定操作圆盘轴心与顶端的距离
		centerToTop = top + (viewHeight / 2);
		// 操作圆盘半径
		circleR = viewWidth / 2 - errorValue;
		// 重绘扇形
		invalidate();
	}

    

	@Override   
    public boolean onTouchEvent(MotionEvent event) {
		if(isTrue){
			float x = event.getX();
			float y = event.getY();
			Log.i("x:"+x+"y:"+y, "xy");
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				invalidate();
				break;
			}
		}
		return true;
	}  

	
	@Override
	protected void onDraw(Canvas canvas) {
		// 获得到角度
		double params = (centerToTop - mY) / circleR;
		double acos = Math.acos(params);
		// Until the first touch, angle keeps the value initView set.
		if (isCenterLocated) {
			angle = getAngleByAcos(acos);
			if (angle != 0) {
				lastAngle = angle;
			}
			if (mX < centerX) {
				angle = 360 - angle;
			}
			// 上顺时弧度递增，下逆时弧度递减
			if (angle - lastBigAngel > 0) {
				isClockWise = true;
			} else if (angle - lastBigAngel < 0) {
				isClockWise = false;
			}
			// 两次之间跳过半圈以上,说明手指越过了上边界,方向与差值相反
			boolean crossTop = Math.abs(angle - lastBigAngel) > 180;
			// Moving from 350 to 10 gives -340: the direction first reads counter-clockwise, the
			// jump over 180 flips it to clockwise, and circleCount rises by one.
			if (crossTop) {
				isClockWise = !isClockWise;
			}
			lastBigAngel = angle;
			// circleCount adds a whole turn each time the finger crosses 12 o'clock. It never goes
			// below zero.
			if (isClockWise) {
				if (crossTop) {
					circleCount++;
				}
			} else {
				if (crossTop && circleCount > 0) {
					circleCount--;
				}
			}
		}
		// The sweep adds 360 for each counted turn, so after one turn the wedge stays a full disc.
		canvas.drawArc(rectF, 270, angle + circleCount * 360, true, mPaint);
		canvas.drawText(TargetActivity.percent+"%", centerX, top+viewHeight+80, mPaint);
	}

    public int getPercent() {
		// Only the angle within the current turn counts, so whole turns in circleCount are
		// ignored: 90 degrees gives 25.
		return (int) (angle * 100 / 360);
	}


	public float getAngleByAcosByPercent(int percent) {
		return (percent * 360) / 100;
	}

    
	public int getAngleByAcos(double acos) {
		// Converts radians to whole degrees and drops the fraction, so π/2 gives 90.
		return (int) ((360 * acos) / (2 * Math.PI));
	}
	
	// 屏幕上触碰到了
	private void touch_start(float x, float y) {
		// Geometry and the starting point are set on the first touch only. Later ACTION_DOWN
		// events leave mX and mY alone, so the wedge follows only the moves.
		if (!isCenterLocated) {
			mX = x;
			mY = y;

			// 外切矩形
			rectF = new RectF(left + errorValue, top + errorValue, left + viewWidth- errorValue, top + viewHeight - errorValue);
			// 确定操作圆盘轴心x坐标
			centerX = left + (viewWidth / 2);
			// 确定操作圆盘轴心与顶端的距离
			centerToTop = top + (viewHeight / 2);
			// 操作圆盘半径
			circleR = viewWidth / 2 - errorValue;
			isCenterLocated = true;
		}
	}

	// 拖拽时要计算的内容
	private void touch_move(float x, float y) {
		    // getPercent reads the angle from the last onDraw, which used the previous point, so
		    // the stored percent trails this move by one step.
		    TargetActivity.percent = getPercent();
		    float dx = Math.abs(x - mX);  
	        float dy = Math.abs(y - mY);  
	        // Moves under TOUCH_TOLERANCE pixels on both axes keep the old point, which filters
	        // out jitter.
	        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
	            mX = x;
	            mY = y;
	        }
	}
	
}
