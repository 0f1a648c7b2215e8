package com.ralvelia.business.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 目标进度图形 view
 *
 */
public class TargetCircleView extends View {

	/**
	 * Constructors only forward to View, and onDraw is not overridden here, so the view draws like
	 * a plain View.
	 */
	public TargetCircleView(Context context) {
		super(context);
	}

	public TargetCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TargetCircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	

	/**
	 * @param cirX  圆点X坐标
	 * @param cirY  圆点Y坐标
	 * @param radius 圆弧半径
	 * @param cirAngle  圆弧占的角度
	 */
	public  void  CalcArcEndPointXY(float cirX, float cirY,float radius,float cirAngle){
	}

}
