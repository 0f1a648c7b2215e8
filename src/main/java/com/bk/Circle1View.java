package com.bk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 简单绘制图案
 * 
 */
class Circle1View extends View {
	private Paint mPaint;
	private Path mPath;
	private Context mContext;

	/** 小球圆心坐标 **/
	private float centerX;
	private double centerToTop ;
	/** 手指坐标 **/
	private float mX;
	private float mY;
	private int mWidth;
	private int mHeight;
	private int mPaddingX;
	private static final float TOUCH_TOLERANCE = 4;
	private float angle;
	/** 每次去最后一次的角度 **/
	private float lastAngle;

	/** 限差值 **/
	private int errorValue = 0;

	/** View距离上、左的距离 **/
	private int top;
	private int left;
	/** 圆弧的半径 **/
	private int circleR;
	/** 圆弧的外切矩形 **/
	private RectF rectF;
	/** 绘制顺时针和逆时针的判断值 **/
	private float lastBigAngel;
	private boolean isClockWise = true;
	/** 完成一圈的计数值 **/
	private int circleCount = 0;
	
	private boolean isFirst = true;
	
	private int percent;
	
	/**
	 * Creates a new instance of this View.
	 * 
	 * @param context
	 *            The Context the View is running in, through which it can
	 *            access the current theme, resources, etc.
	 */
	public Circle1View(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public Circle1View(Context context, AttributeSet set) {
		super(context, set);
		mContext = context;
		init();
	}

	public Circle1View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public void init() {
		// 路径
		mPath = new Path();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);// 抗锯齿
		mPaint.setDither(true);// 防抖动
		mPaint.setColor(Color.rgb(0x18, 0xA8, 0x47));// 颜色
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(1);// 线宽
	}

	/** 按比例初始化绘制参数 **/
	public void initView(int persent) {
		// Stores the value that onDraw reads. The angle and rectangle set here are replaced on the
		// next draw.
		this.percent=persent;
		mWidth = getWidth();// 控件的宽度
		mHeight = getHeight();// 控件的高度
		left = getLeft();
		top = getTop();
			rectF = new RectF(left + errorValue, top + errorValue, left + mWidth - errorValue, top + mHeight
					- errorValue);//初始化绘制的外切矩形 
		angle = this.getAngleByAcosByPercent(persent);
	
		invalidate();
	}

	/** 绘制图案 **/
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mWidth = getWidth();// 控件的宽度
		mHeight = getHeight();// 控件的高度
		left = getLeft();
		top = getTop();
		// The angle is recomputed from percent on every draw, so percent is the only state that
		// decides the sweep.
		angle = this.getAngleByAcosByPercent(percent);
		// The bounds are rebuilt from the current size on each draw, so a resize shows on the next
		// frame. An errorValue of 0 gives no inset.
		rectF = new RectF(errorValue, errorValue, mWidth - errorValue, mHeight - errorValue);//绘制的外切矩形
		// Start angle 270 is the top of the oval, and a positive sweep goes clockwise. With
		// useCenter true and a FILL paint, this draws a filled pie slice.
		canvas.drawArc(rectF, 270, angle, true, mPaint);//绘制弧线
		
	}

	/**
	 * 由滑动进度获得角度
	 * @param percent0 0-100
	 * @return
	 */
	public float getAngleByAcosByPercent(int percent0) {
		// Integer division runs before the float conversion, so the result is whole degrees: 50
		// gives 180, 33 gives 11880 / 100 = 118 rather than 118.8, and 100 gives 360.
		return (360 * percent0) / 100;
	}



}
