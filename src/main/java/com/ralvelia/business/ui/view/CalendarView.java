package com.ralvelia.business.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * 月历：显示当前日期所在月份并标出当前日期，左右按月、按日切换，切换后返回新的日期
 */
public class CalendarView extends View {

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	private Calendar calendar = Calendar.getInstance();

	private Paint textPaint;

	private Paint selectPaint;

	public CalendarView(Context context) {
		super(context);
		init();
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(14 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectPaint.setColor(Color.parseColor("#CCCCCC"));
	}

	public Date clickLeftMonth() {
		return move(Calendar.MONTH, -1);
	}

	public Date clickRightMonth() {
		return move(Calendar.MONTH, 1);
	}

	public Date clickLeftDay() {
		return move(Calendar.DAY_OF_MONTH, -1);
	}

	public Date clickRightDay() {
		return move(Calendar.DAY_OF_MONTH, 1);
	}

	private Date move(int field, int amount) {
		calendar.add(field, amount);
		invalidate();
		return calendar.getTime();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 一行星期 + 最多六行日期
		float cellWidth = getWidth() / 7f;
		float cellHeight = getHeight() / 7f;
		float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], cellWidth * (i + 0.5f), cellHeight / 2 - textOffset, textPaint);
		}
		Calendar month = (Calendar) calendar.clone();
		month.set(Calendar.DAY_OF_MONTH, 1);
		int first = month.get(Calendar.DAY_OF_WEEK) - 1;
		int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		int selected = calendar.get(Calendar.DAY_OF_MONTH);
		for (int day = 1; day <= days; day++) {
			int index = first + day - 1;
			float cx = cellWidth * (index % 7 + 0.5f);
			float cy = cellHeight * (index / 7 + 1.5f);
			if (day == selected) {
				canvas.drawCircle(cx, cy, Math.min(cellWidth, cellHeight) / 2, selectPaint);
			}
			canvas.drawText(String.valueOf(day), cx, cy - textOffset, textPaint);
		}
	}
}
