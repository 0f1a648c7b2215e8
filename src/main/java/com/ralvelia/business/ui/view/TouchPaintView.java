/*
 * Lets the user drag a finger around a circle to draw a filled pie arc from 12 o'clock, counting
 * the full turns made. The caller must give the circle's bounds through setViewLeft, setViewTop
 * and setViewSize before the first touch, because the first ACTION_DOWN fixes the centre, radius
 * and oval from them. onTouchEvent only records the finger point and asks for a redraw. Each
 * onDraw then turns that point into an angle, works out the direction, changes the turn count when
 * the finger crosses the top, and draws the arc.
 */
package com.ralvelia.business.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TouchPaintView extends View {

	/**
	 * Least move, in pixels along either axis, before a new finger point is taken. A move from x
	 * 100 to x 103 with the same y is ignored.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	/**
	 * view左上角x坐标
	 */
	private int left;
	/**
	 * view左上角y坐标
	 */
	private int top;
	/**
	 * view宽
	 */
	private int viewWidth;
	/**
	 * view高
	 */
	private int viewHeight;
	/**
	 * 轮廓半径
	 */
	private int circleR;
	/**
	 * 圆心x坐标
	 */
	private float centerX;
	/**
	 * 圆心y坐标
	 */
	private double centerToTop;
	/**
	 * 内部扇形的矩形
	 */
	private RectF rectF;
	/**
	 * 顺时针是true,逆时针是false
	 */
	private boolean isClockWise = true;
	/**
	 * 拖动次数(即圈数)
	 */
	private int circleCount = 0;
	/**
	 * 设置错误宽度
	 */
	private int errorValue;
	/**
	 * 扇形的角度
	 */
	private int angle;
	/**
	 * 上次的angle
	 */
	private int lastAngle;
	/**
	 * 上个大角度
	 */
	private int lastBigAngel;
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 日志标记
	 */
	public final String TAG = "touchpaint";
	/**
	 * 是否已经定位中心点
	 */
	private boolean isCenterLocated = false;

	public TouchPaintView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		errorValue = 0;
		this.mContext = context;
		init();
	}

	public TouchPaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		errorValue = 0;
		this.mContext = context;
		init();
	}

	public TouchPaintView(Context context) {
		super(context);
		errorValue = 0;
		this.mContext = context;
		init();
	}

	public void setViewLeft(int left) {
		this.left = left;
	}

	public void setViewTop(int top) {
		this.top = top;
	}

	public void setViewSize(int viewWidth, int viewHeight) {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
	}

	private Paint mPaint;
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Path mPath;

	/**
	 * Builds the paint used to fill the arc and the Handler used when the finger lifts. The
	 * no-argument Handler binds to the Looper of the thread that builds the view.
	 */
	public void init() {

		mPath = new Path();

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(0x77ff0000);
		mPaint.setStyle(Paint.Style.FILL);
		// 设置接合处的形状，如果画笔媒为FILL_AND_STROKE或 STROKE的话。选项:BEVEL, MITER， or ROUND
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		// 笔形
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		// 设置画笔宽度
		mPaint.setStrokeWidth(1);

		handle = new Handler();
	}

	/**
	 * 通过cosα求角度
	 * 
	 * @param acos
	 * @return
	 */
	public int getAngleByAcos(double acos) {
		// Turns radians into whole degrees, truncating the fraction. For example, acos π/2 gives
		// 90 and 0.5 rad gives 28.
		return (int) (360 * acos / (2 * Math.PI));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 通过坐标算出的角度
		double acos = Math.acos((centerToTop - mY) / circleR);
		// Nothing is drawn until the first touch has fixed the circle.
		if (isCenterLocated) {
			// 校正角度
			angle = getAngleByAcos(acos);
			if (angle != 0) {
				lastAngle = angle;
			}
			// 角度校正
			if (mX < centerX) {
				// 左侧
				angle = 360 - angle;
			}

			// 顺时针还是逆时针
			if (angle - lastBigAngel > 0) {
				isClockWise = true;
			} else if (angle - lastBigAngel < 0) {
				isClockWise = false;
			}
			// 两次之间跳过半圈以上,说明手指越过了上边界,方向与差值相反
			boolean crossTop = Math.abs(angle - lastBigAngel) > 180;
			if (crossTop) {
				isClockWise = !isClockWise;
			}
			lastBigAngel = angle;
			// 如果是顺时针,则判断是否超过上边界,圈数+1
			if (isClockWise) {
				// Counted once, at the redraw where the finger has just crossed 12 o'clock.
				if (crossTop) {
					// 记录的圈数+1
					circleCount += 1;
				}
			} else {
				if (crossTop) {
					// 如果不是0圈,即圈数大于0,则需要-1. 如果已经是0圈,则不能再减少
					if (circleCount > 0) {
						circleCount -= 1;
					}
				}
			}
			// Android measures arc angles clockwise from 3 o'clock, so a start of 270 is 12
			// o'clock. With one full turn and angle 90, the sweep is 450.
			canvas.drawArc(rectF, 270, angle + (circleCount * 360), true,
					mPaint);
		}
	}

	private float mX, mY;

	private void touch_start(float x, float y) {
		// Only the first touch sets the geometry. Later ACTION_DOWN events change nothing, not
		// even the finger point, until a move passes the tolerance.
		if (!isCenterLocated) {
			mX = x;
			mY = y;
			rectF = new RectF(left + errorValue, top + errorValue, left
					+ viewWidth - errorValue, top + viewHeight - errorValue);
			// Uses integer halves of the size. Left 0, top 0 and 400 by 400 give a centre of (200,
			// 200) and a radius of 200, with errorValue 0 as the constructors set it.
			centerX = left + viewWidth / 2;
			centerToTop = top + viewHeight / 2;
			circleR = viewWidth / 2 - errorValue;
			isCenterLocated = true;
		}
	}

	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			mX = x;
			mY = y;
		}
	}

	private void touch_up() {
		mPath.lineTo(mX, mY);
		// commit the path to our offscreen
		mCanvas.drawPath(mPath, mPaint);
		// kill this so we don't double draw
		mPath.reset();
	}

	public int getPercent() {
		// Integer percent of the current turn only; full turns in circleCount are left out. An
		// angle of 90 gives 25, and 359 gives 99.
		return angle * 100 / 360;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touch_start(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			touch_move(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// On lift, the Handler made in init gets an empty message with what 1; nothing is
			// redrawn here.
			handle.sendEmptyMessage(1);
			break;
		}
		// Returning true claims the gesture, so the view keeps getting the MOVE and UP events that
		// follow DOWN.
		return true;
	}

	private Handler handle;
}
