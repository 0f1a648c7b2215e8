package com.ralvelia.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralvelia.view.R;

/**
 * On/off switch. A tap flips it and tells the listener (open or close); setState only sets the
 * shown state. XML attributes (styleable switchbutton): sb_isOpen, sb_themeColor (the track colour
 * when open), sb_shape (rect = 1, circle = 2: square or round ends).
 */
public class SwitchButton extends View {

	public interface switchListener {
		void open();

		void close();
	}

	private static final int SHAPE_RECT = 1;

	private boolean isOpen;
	private int themeColor;
	private int shape;
	private switchListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.switchbutton);
		themeColor = a.getColor(R.styleable.switchbutton_sb_themeColor, Color.rgb(76, 217, 100));
		isOpen = a.getBoolean(R.styleable.switchbutton_sb_isOpen, false);
		shape = a.getInt(R.styleable.switchbutton_sb_shape, 2);
		a.recycle();
		setClickable(true);
	}

	public void setState(boolean open) {
		isOpen = open;
		invalidate();
	}

	public void setSwitchListener(switchListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		isOpen = !isOpen;
		invalidate();
		if (listener != null) {
			if (isOpen) {
				listener.open();
			} else {
				listener.close();
			}
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0) {
			return;
		}
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float radius = shape == SHAPE_RECT ? 3 * density : h / 2;
		float inset = 2 * density;

		rect.set(left, top, left + w, top + h);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(isOpen ? themeColor : Color.rgb(229, 229, 229));
		canvas.drawRoundRect(rect, radius, radius, paint);

		float thumb = h - 2 * inset;
		float thumbLeft = isOpen ? left + w - inset - thumb : left + inset;
		rect.set(thumbLeft, top + inset, thumbLeft + thumb, top + inset + thumb);
		float thumbRadius = shape == SHAPE_RECT ? 2 * density : thumb / 2;
		paint.setColor(Color.WHITE);
		canvas.drawRoundRect(rect, thumbRadius, thumbRadius, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(density);
		paint.setColor(Color.rgb(200, 200, 200));
		canvas.drawRoundRect(rect, thumbRadius, thumbRadius, paint);
	}
}
