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
class MyCircleView extends View {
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
    private int mWidth;
    private int mHeight;
    private int mPaddingX;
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
     * View距离上、左、底的距离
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

    private int percent;


    /**
     * Creates a new instance of this View.
     *
     * @param context The Context the View is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public MyCircleView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public MyCircleView(Context context, AttributeSet set) {
        super(context, set);
        mContext = context;
        init();
    }

    public MyCircleView(Context context, AttributeSet attrs, int defStyle) {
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
        // FILL together with useCenter in drawArc gives a solid sector. The join, cap and width
        // settings matter only to stroked shapes.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(1);// 线宽
    }

    /**
     * 按控件当前位置和大小初始化，传入的位置和大小参数不使用
     *
     * @param left1
     * @param top1
     * @param width1
     * @param height1
     *
     * @param persent         参考比例
     */
    public void initSize(int left1,int top1,int width1,int height1,int persent) {
        this.percent = persent;

        mWidth = getWidth();// 控件的宽度
        mHeight = getHeight();// 控件的高度
        left = getLeft();
        top = getTop();
        angle = this.getAngleByAcosByPercent(persent);

        invalidate();
    }

    /**
     * 按比例初始化绘制参数
     *
     * @param persent 参考比例
     */
    public void initView(int persent) {
        // Reads the size and position cached by initSize. Without that call all are 0 and the
        // rectangle is empty.
        this.percent = persent;
        rectF = new RectF(left + errorValue, top + errorValue, left + mWidth - errorValue, top + mHeight
                - errorValue);//初始化绘制的外切矩形 
        angle = this.getAngleByAcosByPercent(persent);

        invalidate();
    }

    /**
     * 绘制图案
     **/
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Built from the cached fields rather than getWidth, so a resize shows only after initSize
        // runs again.
        rectF = new RectF(errorValue, errorValue, mWidth - errorValue, mHeight - errorValue);//绘制的外切矩形
       // Sweeps clockwise from the top by the angle last set through initSize or initView.
       canvas.drawArc(rectF, 270, angle, true, mPaint);//绘制弧线

    }

    /**
     * 由滑动进度获得角度
     *
     * @param percent0 0-100
     * @return
     */
    public float getAngleByAcosByPercent(int percent0) {
        // Whole degrees through integer division: 25 gives 90, 33 gives 118.
        return (360 * percent0) / 100;
    }


}
