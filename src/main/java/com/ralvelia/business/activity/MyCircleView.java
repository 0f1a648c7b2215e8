/*
 * Draws a filled green pie wedge whose sweep is a given percent of a full turn, starting at 12
 * o'clock and running clockwise inside the view's bounds. initSize or initView stores the percent
 * and turns it into an angle, and invalidate then makes onDraw draw the wedge. onDraw builds its
 * rectangle from mWidth and mHeight, which only initSize sets.
 */
package com.ralvelia.business.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

//按百分比绘制扇形
class MyCircleView extends View {

    private int bottom;

    private int mWidth;
    private int mHeight;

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
    
    private int mPaddingX;
	private int percent;

    public MyCircleView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public MyCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public MyCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public void init() {
    	mPath = new Path(); 
        mPaint = new Paint();        
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.rgb(24, 168 ,71));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(1);
    }
    
    /**
     * Size comes from the view's own layout, not from the arguments, and the wedge starts at the
     * view's own top-left corner, the origin of the canvas onDraw gets. Calling this before layout
     * leaves the size zero.
     */
    public void initSize(int left,int top,int width,int height,int percent) {
    	this.percent = percent;
		mWidth = getWidth();
		mHeight = getHeight();
		this.left = 0;
		this.top = 0;

		angle = getAngleByAcosByPercent(percent);
		invalidate();
	}
    
    public void initView(int percent) {
    	this.percent = percent;
		// onDraw rebuilds rectF from the same fields before drawing, so the lasting effect of this
		// call is the new angle.
		rectF = new RectF(left + errorValue, top + errorValue, left + mWidth - errorValue, top + mHeight - errorValue);
		angle = getAngleByAcosByPercent(percent);
		invalidate();
	}

	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // errorValue insets the wedge from each edge; at zero the wedge fills the view's full
        // width and height.
        rectF = new RectF(left + errorValue, top + errorValue, left + mWidth - errorValue, top + mHeight - errorValue);
        // On Android's canvas 0 degrees is 3 o'clock and positive sweeps turn clockwise, so 270
        // starts at the top. useCenter true closes the arc through the center into a wedge.
        canvas.drawArc(rectF, 270, angle, true, mPaint);  
    }

    public float getAngleByAcosByPercent(int percent) {
		// Integer math truncates before the float return: 33 gives 11880 / 100 = 118 degrees, and
		// 100 gives 360, a full disc.
		return (percent * 360) / 100;
	}

}
