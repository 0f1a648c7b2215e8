/*
 * Draws a filled pie wedge whose sweep is the given percentage of a full circle, starting at the
 * top and running clockwise. initView sets the colour (green when isTrue, red otherwise) and the
 * percent, then requests a redraw. onDraw recomputes the oval and the angle from the view's
 * current size, so the colour and the percent are what carry over from initView into the drawing.
 */
package com.ralvelia.business.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

//任务进度百分比圆
public class CirclePercentView extends View {

	private Path mPath;
	private Paint mPaint;

	private int mWidth;
	private int mHeight;

	private float mX, mY;

	private RectF rectF;// 用来存放扇形弧所在的椭圆所在的矩形

	private float angle;// 扇形角度

	private float lastAngle;// 扇形角度

	private float lastBigAngel;
	private static final float TOUCH_TOLERANCE = 4;

	private float centerX;
	private double centerToTop;
	private int mPaddingX;
	private boolean isCenterLocated = false;

	private int left, top;

	private int bottom;

	private int circleR;

	private int errorValue = 0;
	private boolean isClockWise = true;
	private int circleCount = 0;
	private boolean isFirst = true;// 是否第一次执行

	/**
	 * Read in onDraw and set only by initView; it is 0 until then, which draws an empty wedge.
	 */
	private int percent;
	private Context mContext;

	public CirclePercentView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public CirclePercentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();

	}

	public CirclePercentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	/**
	 * Shared paint setup; the FILL style together with the centre flag in drawArc gives a solid
	 * pie slice.
	 */
	public void init() {
		mPath = new Path();

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.rgb(24, 168, 71));
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(1);
	}

	public void initView(int percent, int margin, boolean isTrue) {
		if (isTrue) {
			mPaint.setColor(Color.rgb(24, 168, 71));
		} else {
			mPaint.setColor(Color.RED);
		}

		this.percent = percent;
		// onDraw rebuilds rectF and angle from its own width and height, so the margin-widened
		// values set here do not reach the drawn wedge.
		mWidth = getWidth() + margin + 20;
		mHeight = getHeight() + margin + 20;

		left = getLeft();
		top = getTop();
		rectF = new RectF(left + errorValue, top + errorValue, left + mWidth
				- errorValue, top + mHeight - errorValue);
		angle = getAngleByAcosByPercent(percent);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The oval is inscribed in the whole view with an inset of errorValue (0); a view that is
		// not square gives an elliptical wedge.
		mWidth = getWidth();
		mHeight = getHeight();

		// 画布以本控件左上角为原点
		left = 0;
		top = 0;

		angle = getAngleByAcosByPercent(percent);
		rectF = new RectF(left + errorValue, top + errorValue, left + mWidth
				- errorValue, top + mHeight - errorValue);

		// A start angle of 270 is 12 o'clock in Android's clockwise-from-3-o'clock convention;
		// true joins the ends of the arc to the centre to close the wedge.
		canvas.drawArc(rectF, 270, angle, true, mPaint);

	}

	public float getAngleByAcosByPercent(int percent) {
		// Integer arithmetic happens before the conversion to float: 33 gives 33*360 = 11880, and
		// 11880/100 = 118, so 118.0 degrees; 100 gives a full 360.
		return percent * 360 / 100;
	}
}
