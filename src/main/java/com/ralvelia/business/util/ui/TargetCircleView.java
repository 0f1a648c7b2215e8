/*
 * Subclasses View with the three standard constructors forwarding to View; nothing overrides
 * drawing, so it renders only what View draws itself.
 */
package com.ralvelia.business.util.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TargetCircleView extends View {

	public TargetCircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * This two-argument form is the one used when the view is inflated from an XML layout.
	 */
	public TargetCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TargetCircleView(Context context) {
		super(context);
	}

	/**
	 * 计算圆弧终点坐标，目前为空实现
	 * 
	 * @param cirX
	 *            圆心坐标X
	 * @param cirY
	 *            圆心坐标Y
	 * @param radius
	 *            半径
	 * @param cirAngle
	 *            角度
	 */
	public void CalcArcEndPointXY(float cirX, float cirY, float radius,
			float cirAngle) 
	{
	}

}
