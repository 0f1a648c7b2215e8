/*
 * Draws a filled pie wedge that starts at 12 o'clock and grows clockwise as the user drags a
 * finger around the circle, with a percentage label below it. Callers set the geometry through
 * setViewLeft, setViewTop and setViewSize, then call initView for a starting percent. The first
 * ACTION_DOWN fixes the center and radius. Each move stores the finger and copies getPercent into
 * the static TargetActivity.percent. onDraw turns the finger position into an angle, tracks
 * direction and whole turns in lastBigAngel and circleCount, then draws.
 */
package com.bk;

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

import com.ralvelia.business.activity.TargetActivity;

/**
 * 简单绘制图案
 *
 */
class MyCircleViewB extends View {
    private Paint mPaint;
    private Path mPath;
    private Context mContext;

    /**
     * 小球圆心坐标
     **/
    private float centerX;
    private double centerToTop;
    /**
     * 手指坐标
     **/
    private float mX;
    private float mY;
    private static final float TOUCH_TOLERANCE = 4;
    private float angle;
    /**
     * 每次去最后一次的角度
     **/
    private float lastAngle;

    /**
     * 限差值
     **/
    private int errorValue = 0;

    /**
     * View距离上、左的距离,下的距离
     **/
    private int top;
    private int left;
    private int bottom;
    /**
     * 圆弧的半径
     **/
    private int circleR;
    /**
     * 圆弧的外切矩形
     **/
    private RectF rectF;
    /**
     * 绘制顺时针和逆时针的判断值
     **/
    private float lastBigAngel;
    private boolean isClockWise = true;
    /**
     * 完成一圈的计数值
     **/
    private int circleCount = 0;

    private boolean isFirst = true;

    /**
     * When false, onTouchEvent still consumes events but ignores them.
     */
    private boolean touchable = true;

    private int viewWidth;
    private int viewHeight;

    /**
     * Creates a new instance of this View.
     *
     * @param context The Context the View is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public MyCircleViewB(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public MyCircleViewB(Context context, AttributeSet set) {
        super(context, set);
        mContext = context;
        init();
    }

    public MyCircleViewB(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public void setTouch(boolean touchable) {
        this.touchable = touchable;
    }

    public void init() {
        // 路径
        mPath = new Path();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);// 抗锯齿
        mPaint.setDither(true);// 防抖动
        mPaint.setColor(Color.rgb(0x18, 0xA8, 0x47));// 颜色
        mPaint.setTextSize(50);// 设置字体大小
        mPaint.setTextAlign(Paint.Align.CENTER);// 设置对齐
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(1);// 线宽
    }

    public void setViewLeft(int left) {
        this.left = left;
    }

    public void setViewTop(int top) {
        this.top = top;
    }

    public void setViewBottom(int bottom) {
        this.bottom = bottom;
    }

    public void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    /**
     * 按比例初始化绘制参数
     *
     * @param persent 参考比例
     */
    public void initView(int persent) {
        angle = this.getAngleByAcosByPercent(persent);
        // The box is offset by the left and top values given to the setters, not by the view's own
        // position.
        rectF = new RectF(left + errorValue, top + errorValue, left + viewWidth - errorValue, top + viewHeight - errorValue);//初始化绘制的外切矩形
        centerX = left + viewWidth / 2;
        centerToTop = top + viewHeight / 2;// 圆心距离上部的距离
        circleR = viewWidth / 2 - errorValue;// 圆弧的半径

        invalidate();
    }

    /**
     * 触摸事件
     **/
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchable) {
            float x = event.getX();
            float y = event.getY();
            Log.i("x:" + x + "y:" + y, "xy");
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
        // Returning true for every event keeps MOVE events coming after DOWN. ACTION_UP is not
        // handled, so the wedge stays where the finger left it.
        return true;
    }

    /**
     * 绘制图案
     **/
    @Override
    protected void onDraw(Canvas canvas) {
        // Cosine measured on the vertical alone: at the top of the circle it is 1, giving 0
        // degrees, and at the bottom it is -1, giving 180. A finger above or below the circle
        // gives a value past 1 or -1, Math.acos returns NaN, and the int cast yields 0.
        double params = (centerToTop - mY) / circleR;//计算角度，判断正余弦的值
        double acos = Math.acos(params);//计算反余弦的
        if (isCenterLocated) {//如果手指已经在屏幕上
            angle = this.getAngleByAcos(acos);
            if (angle != 0) { //去掉有时Angle为0的情况
                lastAngle = angle;
            }
            // 获得角度
            if (mX < centerX) {//左边 angle的最大值为180，而右边最大值就为360
                // acos only covers 0 to 180, so the left half mirrors it: a finger at 9 o'clock
                // gives 90, which becomes 270.
                angle = 360 - angle;
            }
            if ((angle - lastBigAngel) > 0) {//顺时针
                isClockWise = true;
            } else if ((angle - lastBigAngel) < 0) {//逆时针时
                isClockWise = false;
            }
            // 两次之间跳过半圈以上,说明手指越过了上边界,方向与差值相反
            boolean crossTop = Math.abs(angle - lastBigAngel) > 180;
            // For example, lastBigAngel 350 and angle 5 differ by -345, which is first read as
            // counter-clockwise and then flipped to clockwise, so one turn is added.
            if (crossTop) {
                isClockWise = !isClockWise;
            }
            lastBigAngel = angle;
            //判断顺逆时针，与圈数的加减
            if (isClockWise == true) {
                // A turn counts once, at the draw where the finger has just crossed 12 o'clock.
                if (crossTop) {
                    circleCount++;
                }
            } else {
                // The count never drops below zero, so backing past 12 o'clock with no full turns
                // keeps the sweep within the first circle.
                if (crossTop && circleCount > 0) {
                    circleCount--;
                }
            }
        }
        // The sweep adds 360 per full turn, so 5 degrees after one turn draws 365, which is a full
        // disc.
        canvas.drawArc(rectF, 270, angle + circleCount * 360, true, mPaint);// 绘制弧线
        canvas.drawText(TargetActivity.percent + "%", centerX, top + viewHeight + 80, mPaint);// 中间字体
    }

    /**
     * 获得百分比
     *
     * @return
     */
    public int getPercent() {
        // Uses only the within-turn angle and ignores circleCount: 90 gives 25, and 359 gives 99.
        return (int) (angle * 100 / 360);
    }

    /**
     * 由滑动进度获得角度
     *
     * @param percent0 0-100
     * @return
     */
    public float getAngleByAcosByPercent(int percent0) {
        // Integer math truncates: 33 gives 11880 / 100 = 118.
        return (360 * percent0) / 100;
    }

    /**
     * 由反余弦获得角度
     *
     * @param acos
     * @return
     */
    public int getAngleByAcos(double acos) {
        // Converts radians to whole degrees, truncated: PI/2 gives 90.
        return (int) (360 * acos / (2 * Math.PI));
    }

    private boolean isCenterLocated = false;

    private void touch_start(float x, float y) {
        // Center and radius are fixed only on the first touch, and later DOWN events keep them.
        if (!isCenterLocated) {
            mX = x;
            mY = y;
            rectF = new RectF(left + errorValue, top + errorValue, left + viewWidth - errorValue, top + viewHeight - errorValue);//初始化绘制的外切矩形
            centerX = left + viewWidth / 2;

            centerToTop = top + viewHeight / 2;// 圆心距离上部的距离
            circleR = viewWidth / 2 - errorValue;// 圆弧的半径
            isCenterLocated = true;
        }
    }

    private void touch_move(float x, float y) {
        // Runs before the new position is stored, so the shared percent reflects the angle from
        // the latest draw.
        TargetActivity.percent = getPercent();
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // The stored finger position only updates once either axis has moved 4 px or more.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mX = x;
            mY = y;
        }
    }
}
