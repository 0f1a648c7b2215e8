/*
 * Draws a six-row, seven-column month grid under a weekday header and lets the user pick days of
 * the current or later months, then attach a begin and end time to them. Selections are kept per
 * month under a "yyyy-MM" key: allSelectedIndexList holds picked day numbers, the begin and end
 * maps hold formatted times per day, and allUpdateIndexList marks days changed by updateTime. Each
 * onDraw rebuilds the 42 day numbers for curDate through calculateDate, which also sets
 * curStartIndex and curEndIndex that the touch and drawing code use to tell the shown month from
 * its neighbours. A tap on a day that has times reports them to the listener and stores its cell
 * in currentIndex, which updateTime and cancelUpdateTime then act on.
 */
package com.ralvelia.business.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FzxCalendarView extends View implements View.OnTouchListener{
	
	/**
	 * Size in pixels, taken from the display metrics rather than from the layout; see initSize and
	 * onMeasure.
	 */
	public int width;
	
	public int height;
	
	public float density; 

	public float borderWidth;

	/**
	 * Always 0 here, so the weekday header starts at the top edge, though every y computation
	 * still adds it.
	 */
	public float monthHeight;

	public float weekHeight;
	
	/**
	 * Height of one of the six day rows: what remains of height below the header, divided by 6.
	 */
	public float cellHeight;

	public float cellWidth;
	
	/**
	 * Any day inside the shown month; only its year and month are read. Paging assigns a new Date,
	 * so today keeps the value it was built with.
	 */
	private Date curDate; 
	
	private Date today;
	
	/**
	 * Shared scratch calendar; each method that reads it first calls setTime, so its state carries
	 * no meaning between calls.
	 */
	private Calendar calendar;
	
	/**
	 * Day-of-month number for each of the 42 cells, row-major from the top left, including the
	 * neighbour months' days; refilled by calculateDate on every draw.
	 */
	private int[] date = new int[42]; 
	
	public Path boxPath;
	
	/**
	 * Grid index pressed on ACTION_DOWN, set to -999 once the lift is handled; -999 matches no
	 * cell. Its initial 0 is always a previous-month cell, which onDraw and onTouch treat
	 * separately.
	 */
	private int downIndex;
	
	/**
	 * Grid index of the last tapped day that already had times; updateTime and cancelUpdateTime
	 * read the day number at this index.
	 */
	private int currentIndex;
	
	/**
	 * Day under the last press, moved into the adjacent month when the cell belongs to it; onTouch
	 * only checks it for null before adding a pick.
	 */
	private Date downDate;

	private int startIndex;

	private int endIndex;

	/**
	 * First and one-past-last grid index of the shown month, set by calculateDate; lower indices
	 * belong to the previous month, indices from curEndIndex on to the next.
	 */
	private int curStartIndex;
	
	private int curEndIndex;

	private boolean hasSetTime = false; 

	private int textColor = Color.WHITE; 

	
	private int borderColor = Color.parseColor("#CCCCCC");
	
	public Paint borderPaint;

	public Paint weekPaint;

	public Paint bgPaint;
	
	public Paint datePaint;

	private Date showFirstDate;

	private Date showLastDate;
	
	/**
	 * Month key format for every map below and for the month comparisons in onTouch.
	 */
	final SimpleDateFormat keydf = new SimpleDateFormat("yyyy-MM");
	
	final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public String[] weekText = {"日", "一", "二","三","四","五","六"};

	public List<Integer> selectedIndexList = new ArrayList<Integer>();
	
	/**
	 * Per month key, the picked day numbers (1 to 31), not grid indices, appended in tap order.
	 */
	public Map<String,List<Integer>> allSelectedIndexList = new HashMap<String,List<Integer>>();
	
	/**
	 * Per month key, day numbers whose times were changed by updateTime; onDraw gives them their
	 * own fill while they are still picked.
	 */
	public Map<String,List<Integer>> allUpdateIndexList = new HashMap<String,List<Integer>>();
	
	/**
	 * Per month key, day number to begin time string; within this class the end map below is
	 * always created and stored together with it, with the same day keys.
	 */
	public Map<String, Map<Integer,String>> allSelectedBeginDataList = new HashMap<String,Map<Integer,String>>();
	
	public Map<String,Map<Integer,String>> allSelectedEndDataList = new HashMap<String,Map<Integer,String>>();
	
    private onFzxItemClickListener onFzxTimeItemClickListener;
    
    Date nowDate = new Date();

	private Date selectedDate;
	
	private int selectedIndex;
	
	private List<Integer> indexList = new ArrayList();
	
	private boolean selectFirst = true;
	
	public FzxCalendarView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public FzxCalendarView(final Context context) {
		super(context);
		init();
	}
	
	// 初始化
	private void init() {
		setOnTouchListener(this);
		initSize();
		initPaint();
		initMainSize();
	}

	private void initSize() {
		// Example with a 1080 by 1920 screen: width = 1080 - 180 = 900, height = 768, temp =
		// 109.7, weekHeight = temp * 1.3 * 0.7 = 99.8, cellHeight = (768 - 99.8) / 6 = 111.4,
		// cellWidth = 128.6.
		width = getResources().getDisplayMetrics().widthPixels - getResources().getDisplayMetrics().widthPixels / 6;
		height = getResources().getDisplayMetrics().heightPixels * 2 / 5;
		density = getResources().getDisplayMetrics().density;
		float temp = height / 7f;
		monthHeight = 0;
		weekHeight = (float)((temp + temp * 0.3f) * 0.7);
		cellHeight = (height - monthHeight - weekHeight) / 6f;
		cellWidth = width / 7f;
		// curDate and today start as the same Date object; paging replaces curDate and never
		// mutates it.
		curDate = today = new Date();
		calendar = Calendar.getInstance();
		calendar.setTime(curDate);
	}

	private void initPaint() {
		borderPaint = new Paint();
		borderPaint.setColor(borderColor);
		borderPaint.setStyle(Paint.Style.STROKE);
		// Half a density-independent pixel, raised to at least 1 pixel: density 3 gives 1.5,
		// density 1 gives 0.5 and so 1.
		borderWidth = (float)(0.5 * density);
		borderWidth = borderWidth < 1 ? 1 : borderWidth;
		borderPaint.setStrokeWidth(borderWidth);

		weekPaint = new Paint();
		weekPaint.setColor(textColor);
		weekPaint.setAntiAlias(true);
		float weekTextSize = weekHeight * 0.6f; //星期字体大小
		weekPaint.setTextSize(weekTextSize);
		weekPaint.setTypeface(Typeface.DEFAULT_BOLD);
		
		bgPaint = new Paint();
		bgPaint.setColor(Color.parseColor("#5fab63"));

		datePaint = new Paint(); 
		datePaint.setColor(textColor);
		datePaint.setAntiAlias(true);
		float cellTextSize = cellHeight * 0.5f;
		datePaint.setTextSize(cellTextSize);
		datePaint.setTypeface(Typeface.DEFAULT_BOLD);
	}
	
	// 画路径
	private void initMainSize() {
		boxPath = new Path();
		// The path starts at (0, 0), so this first line is the top edge.
		boxPath.rLineTo(width, 0);
		
		boxPath.moveTo(0, monthHeight + weekHeight);
		boxPath.rLineTo(width, 0);
		
		// Draws the five lines between the six rows and the first five column separators, which
		// run from the top through the header; the sixth separator follows the loop. The outer
		// left, right and bottom edges are not part of the path.
		for(int i = 1; i < 6; i++) {
			boxPath.moveTo(0, monthHeight+ weekHeight + i * cellHeight);
			boxPath.rLineTo(width, 0);
			
			boxPath.moveTo(i * cellWidth, monthHeight);
			boxPath.rLineTo(0, height - monthHeight);
		}
		
		boxPath.moveTo(6 * cellWidth, monthHeight);
		boxPath.rLineTo(0, height - monthHeight);
	}
	
	/**
	 * Ignores the parent's specs and forces the same screen-based size as initSize, so the
	 * measured size matches the cell sizes computed there; super.onMeasure then sets the dimension
	 * from these EXACTLY specs.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		width = getResources().getDisplayMetrics().widthPixels - getResources().getDisplayMetrics().widthPixels / 6;
		height = getResources().getDisplayMetrics().heightPixels * 2/ 5;
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Grid lines go down first; the header bar and cell backgrounds are painted over them, and
		// drawCellBg's inset keeps the lines visible between cells.
		canvas.drawPath(boxPath, borderPaint);
		bgPaint.setColor(Color.parseColor("#5fab63"));
		// The bar is cellHeight tall, more than weekHeight; the first row's cell backgrounds drawn
		// below cover the overlap.
		canvas.drawRect(0, 0, width, cellHeight, bgPaint); //头部背景
		
		float tempx;
		// Baseline at three quarters of the header height; each label is centred in its column by
		// its measured width.
		float y = monthHeight + weekHeight * 3 / 4;
		// 星期头部
		for(int i = 0; i < weekText.length; i++) {
			tempx = i * cellWidth + (cellWidth - weekPaint.measureText(weekText[i])) / 2;
			canvas.drawText(weekText[i], tempx, y, weekPaint);
		}
		
		// Rebuilds date[], curStartIndex and curEndIndex for curDate on every frame, so paging
		// only needs to change curDate and invalidate.
		calculateDate(); 
		int curDay;
		int curDateIndex = -1;
		
		calendar.setTime(curDate);
		// Year followed by the zero-based month, used only for an equality test against today's
		// month.
		String curYearAndMonth = "" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.MONTH);
		calendar.setTime(today);
		String todayYearAndMonth = "" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.MONTH);
		if (curYearAndMonth.equals(todayYearAndMonth)) { //假如为本月
			calendar.setTime(today);
			curDay = calendar.get(Calendar.DATE);
			// Example: a month whose first falls on a Wednesday has curStartIndex 3, so day 15
			// lands at index 17.
			curDateIndex = curStartIndex + curDay - 1;
		}
		
		for(int i = 0; i < 42; i++) {
			int color = textColor;
			//判断是上个月还是下个月
			if (isLastMonth(i)) {
				color = borderColor;
				drawCellBg(canvas, i, Color.parseColor("#B5B5B5"));
			}else if (isNextMonth(i)){
				color = borderColor;
				drawCellBg(canvas, i, Color.parseColor("#B5B5B5"));
			}else if (i == downIndex) {
				drawCellBg(canvas, i, Color.parseColor("#43FB77"));
			}else{
				// The lookup uses the shown month's picks only, so the same day number picked in
				// another month does not count.
				if (isInclude(date[i]) >= 0) {
					if (isIncludeUpdate(date[i]) >= 0) {
						drawCellBg(canvas, i, Color.parseColor("#E13219"));
					}else{
						drawCellBg(canvas, i, Color.parseColor("#43FB77"));
					}
				}else{
					drawCellBg(canvas, i, Color.parseColor("#5fab63"));
				}
			}
			
			
			// curDateIndex is set only while today's month is shown, so today's number turns black
			// there and nowhere else.
			if (curDateIndex != -1 && i == curDateIndex) {
				color = 0xff000000;
			}
			//根据x值、y值绘制相应的日期号码
			drawCellText(canvas, i, date[i] + "", color);
		}
		
	}

	
	/**
	 * Returns the live map, so changes made by the caller are seen by the view.
	 */
	public Map<String, Map<Integer, String>> getBeginTime() {
		return allSelectedBeginDataList;
	}
	
	public Map<String, Map<Integer, String>> getEndTime() {
		return allSelectedEndDataList;
	}

    @Override 
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setSelectedDateByCoor(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			try {
				// Both dates are cut to their "yyyy-MM" month start before comparing. Any day of a
				// later month can be toggled; in the current month only today or later (next
				// block); earlier months ignore taps. nowDate is fixed when the view is built. The
				// grey cells belong to the months beside the shown one and ignore taps.
				if (keydf.parse(keydf.format(nowDate)).getTime() < keydf.parse(keydf.format(curDate)).getTime()) {
					if (downIndex >= 0 && !isLastMonth(downIndex) && !isNextMonth(downIndex)) {
						// Tapping a picked day either reports its times or, when it has none,
						// unpicks it.
						if (isInclude(date[downIndex]) >= 0){
							Map<Integer, String> dateBeginMap = allSelectedBeginDataList.get(keydf.format(curDate));
    						Map<Integer, String> dateEndMap = allSelectedEndDataList.get(keydf.format(curDate));
    						List<Integer> tempSelectedIndexList = allSelectedIndexList.get(keydf.format(curDate));
    						if (dateBeginMap != null) {
    							// A day with a begin time goes to the listener with its begin and
    							// end strings and is remembered in currentIndex; it stays picked.
    							// setOnItemClickListener must have been called before such a tap.
    							if (dateBeginMap.get(date[downIndex]) != null) {
    							    onFzxTimeItemClickListener.OnItemClick(dateBeginMap.get(date[downIndex]), dateEndMap.get(date[downIndex]));
    							    currentIndex = downIndex;
								}else{
									for (int i = 0; i < tempSelectedIndexList.size(); i++) {
										if (tempSelectedIndexList.get(i) == date[downIndex]) {
											tempSelectedIndexList.remove(i);
										}
									}
								}
							}else {
								// The month has no time map yet, so the day can only be unpicked;
								// the list exists because isInclude found the day in it.
								for (int i = 0; i < tempSelectedIndexList.size(); i++) {
									if (tempSelectedIndexList.get(i) == date[downIndex]) {
										tempSelectedIndexList.remove(i);
									}
								}
							}
    						downIndex = -999;
						}else {
							if (downDate != null) {
								// The month's list is created on first use and stored back under
								// the month key so a new list is kept.
								List<Integer> tempSelectedIndexList = allSelectedIndexList.get(keydf.format(curDate));
								if (tempSelectedIndexList == null) {
									tempSelectedIndexList = new ArrayList<Integer>();
								}
								
								if (isInclude(date[downIndex]) < 0) {
									tempSelectedIndexList.add(date[downIndex]);
								}
								
								allSelectedIndexList.put(keydf.format(curDate), tempSelectedIndexList);
							}
							downIndex = -999;
						}
					}
					invalidate();
				}else if (keydf.parse(keydf.format(nowDate)).getTime() == keydf.parse(keydf.format(curDate)).getTime()) {
					// Same handling as above, but in the current month the day number must be
					// today's or later: with nowDate on the 15th, a tap on the 14th does nothing.
					if (downIndex >= 0 && !isLastMonth(downIndex) && !isNextMonth(downIndex) && nowDate.getDate() <= date[downIndex]) {
						if (downIndex >= 0) {
							if (isInclude(date[downIndex]) >= 0){
								Map<Integer, String> dateBeginMap = allSelectedBeginDataList.get(keydf.format(curDate));
	    						Map<Integer, String> dateEndMap = allSelectedEndDataList.get(keydf.format(curDate));
	    						List<Integer> tempSelectedIndexList = allSelectedIndexList.get(keydf.format(curDate));
	    						if (dateBeginMap != null) {
	    							if (dateBeginMap.get(date[downIndex]) != null) {
	    							    onFzxTimeItemClickListener.OnItemClick(dateBeginMap.get(date[downIndex]), dateEndMap.get(date[downIndex]));
	    							    currentIndex = downIndex;
									}else{
										for (int i = 0; i < tempSelectedIndexList.size(); i++) {
											if (tempSelectedIndexList.get(i) == date[downIndex]) {
												tempSelectedIndexList.remove(i);
											}
										}
									}
								}else {
									for (int i = 0; i < tempSelectedIndexList.size(); i++) {
										if (tempSelectedIndexList.get(i) == date[downIndex]) {
											tempSelectedIndexList.remove(i);
										}
									}
								}
	    						downIndex = -999;
							}else {
								if (downDate != null) {
									List<Integer> tempSelectedIndexList = allSelectedIndexList.get(keydf.format(curDate));
									if (tempSelectedIndexList == null) {
										tempSelectedIndexList = new ArrayList<Integer>();
									}
									
									if (isInclude(date[downIndex]) < 0) {
										tempSelectedIndexList.add(date[downIndex]);
									}
									
									allSelectedIndexList.put(keydf.format(curDate), tempSelectedIndexList);
								}
								downIndex = -999;
							}
						}
						invalidate();
					}
				}
				// Cleared after every lift, including taps that were ignored.
				downIndex = -999;
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		}
		
		return true;
	}
	
	//根据触摸坐标记录按下的日期
	private void setSelectedDateByCoor(float x, float y) {
		// Presses on the weekday header leave downIndex and downDate unchanged.
		if(y > monthHeight + weekHeight){
			int m = (int)(Math.floor(x / cellWidth) + 1);
			int n = (int)(Math.floor((y - (monthHeight + weekHeight)) / cellHeight) + 1);
			// 1-based column m and row n map to a row-major index: x = 300, y = 350 with cellWidth
			// 128.6, header 99.8 and cellHeight 111.4 give m = 3, n = 3, index 16.
			downIndex = (n - 1) * 7 + m - 1;
			
			calendar.setTime(curDate);
			if (isLastMonth(downIndex)) {
				calendar.add(Calendar.MONTH, -1);
			}else if (isNextMonth(downIndex)) {
				calendar.add(Calendar.MONTH, 1);
			}
			// date[] holds the numbers from the last draw, so this names the day shown in the
			// pressed cell.
			calendar.set(Calendar.DATE, date[downIndex]);
			downDate = calendar.getTime();
		}
	}
	
	//根据触摸坐标记录按下的索引
	private void setSelectedIndex(float x, float y) {
		if (y > monthHeight + weekHeight) {
			int m = (int)(Math.floor(x / cellWidth) + 1);
			int n = (int)(Math.floor((y - (monthHeight + weekHeight)) / cellHeight) + 1);
			downIndex = (n - 1) * 7 + m - 1;
			// The grid index is appended only if not already present, so repeated presses on one
			// cell add it once.
			boolean addIndex = true;
			for (Integer integer : indexList) {
				if (downIndex == integer) {
					addIndex = false;
				}
			}
			if (addIndex) {
				indexList.add(downIndex);
				Log.i(indexList.size() + "", "TAG3");
			}
			
		}
	}

	/**
	 * 根据x值、y值绘制相应的日期号码
	 * @param canvas
	 * @param index
	 * @param s
	 * @param color
	 */
	private void drawCellText(Canvas canvas, int index, String s, int color) {
		int x = getXByIndex(index);
		int y = getYByIndex(index);
		float tempx;
		float tempy;
		datePaint.setColor(color);
		// Cell coordinates are 1-based; the baseline sits at three quarters of the row and the
		// text is centred by its measured width.
		tempy = monthHeight + weekHeight + (y - 1) * cellHeight + cellHeight * 3 / 4;
		tempx = (x - 1) * cellWidth + (cellWidth - datePaint.measureText(s)) / 2;
		canvas.drawText(s, tempx, tempy, datePaint);
	}
	
	private void drawCellBg(Canvas canvas, int index, int color) {
		int x = getXByIndex(index);
		int y = getYByIndex(index);
		bgPaint.setColor(color);
		// Inset by borderWidth at left and top only; the right and bottom edges land on the next
		// grid line: column 2 with cellWidth 128.6 and borderWidth 1.5 spans 130.1 to 257.1.
		float left = (x - 1) * cellWidth + borderWidth;
		float top = monthHeight + weekHeight + (y - 1) * cellHeight + borderWidth;
		canvas.drawRect(left, top, left + cellWidth - borderWidth, top + cellHeight - borderWidth, bgPaint);
	} 
	
	public String getYearAndmonth() {  
		calendar.setTime(curDate);
		int y = calendar.get(Calendar.YEAR);
		// Calendar months are zero-based: month index 2 gives "3月".
		int m = calendar.get(Calendar.MONTH) + 1;
		return y + "年" + m + "月";
	}
	
	
	public void updateTime(int beginHour, int beginMinute, int endHour, int endMinute) {
		// Expects a preceding listener tap while the same month is shown: the month's maps must
		// exist and date[] is read at the stored grid position.
		Map<Integer, String> dateBeginMap = allSelectedBeginDataList.get(keydf.format(curDate));
		Map<Integer, String> dateEndMap = allSelectedEndDataList.get(keydf.format(curDate));
		
		Calendar tempCalendarBegin = Calendar.getInstance();
		// Date.getYear counts from 1900 and getMonth is zero-based like Calendar; the
		// five-argument set keeps the current seconds, which appear in the formatted string.
		tempCalendarBegin.set(curDate.getYear() + 1900, curDate.getMonth(), date[currentIndex], beginHour, beginMinute);
		String dateStrBegin = sdf.format(tempCalendarBegin.getTime());
		dateBeginMap.put(date[currentIndex], dateStrBegin);
		
		Calendar tempCalendarEnd = Calendar.getInstance();
		tempCalendarEnd.set(curDate.getYear() + 1900, curDate.getMonth(), date[currentIndex], endHour, endMinute);
		String dateStrEnd = sdf.format(tempCalendarEnd.getTime());
		dateEndMap.put(date[currentIndex], dateStrEnd);
		
		List<Integer> updateList = allUpdateIndexList.get(keydf.format(curDate));
		// The update list is created on first use; contains keeps a day from being listed twice.
		if (updateList != null) {
			if (!updateList.contains(date[currentIndex])) {
				updateList.add(date[currentIndex]);
				allUpdateIndexList.put(keydf.format(curDate), updateList);
			}
		}else{
			List<Integer> updateList1 = new ArrayList<Integer>();
			updateList1.add(date[currentIndex]);
			allUpdateIndexList.put(keydf.format(curDate), updateList1);
		}
		
		invalidate();
	}
	
	
	public boolean addTime(int beginHour, int beginMinute, int endHour, int endMinute) {
		boolean temp = false;
		// Gives the same times to every picked day, in every month, that has no begin time yet;
		// days that have one keep it. Returns true if any day received times: picks [5, 9] with
		// only 5 timed give 9 new strings and return true.
		for (String key : allSelectedIndexList.keySet()) {
			List<Integer> tempSelectedIndexList = allSelectedIndexList.get(key);
			Map<Integer, String> dateBeginMap = allSelectedBeginDataList.get(key);
			Map<Integer, String> dateEndMap = allSelectedEndDataList.get(key);
			if (tempSelectedIndexList != null && dateBeginMap != null) {
				for (int i = 0; i < tempSelectedIndexList.size(); i++) {
					Log.i(tempSelectedIndexList.get(i) + "", "tempA");
					if (dateBeginMap.containsKey(tempSelectedIndexList.get(i))) {
						Log.i("TAG","mmmm");
					}else {
						try {
							// Parsing the month key yields the first of that month, used only for
							// its year and month; a parse failure skips that day.
							Date date = keydf.parse(key);
							Calendar tempCalendarBegin = Calendar.getInstance();
							tempCalendarBegin.set(date.getYear() + 1900, date.getMonth(), tempSelectedIndexList.get(i), beginHour, beginMinute);
							String dateStrBegin = sdf.format(tempCalendarBegin.getTime());
							dateBeginMap.put(tempSelectedIndexList.get(i), dateStrBegin);
							
							Calendar tempCalendarEnd = Calendar.getInstance();
							tempCalendarEnd.set(date.getYear() + 1900, date.getMonth(), tempSelectedIndexList.get(i), endHour, endMinute);
							String dateStrEnd = sdf.format(tempCalendarEnd.getTime());
							dateEndMap.put(tempSelectedIndexList.get(i), dateStrEnd);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
						Log.i("TAG","nnn");
						temp = true;
					}
				}
				allSelectedBeginDataList.put(key, dateBeginMap);
				allSelectedEndDataList.put(key, dateEndMap);
				hasSetTime = true;
			}else if (tempSelectedIndexList != null) {
				Map<Integer, String> dateBeginMap1 = new HashMap<Integer, String>();
				Map<Integer, String> dateEndMap1 = new HashMap<Integer, String>();
				for (int i = 0; i < tempSelectedIndexList.size(); i++) {
					Log.i(tempSelectedIndexList.get(i) + "", "tempB");
					try {
						Date date = keydf.parse(key);
						
						Calendar tempCalendarBegin = Calendar.getInstance();
						tempCalendarBegin.set(date.getYear() + 1900, date.getMonth(), tempSelectedIndexList.get(i), beginHour, beginMinute);
						String dateStrBegin = sdf.format(tempCalendarBegin.getTime());
						Log.i("TAG",dateStrBegin);
						dateBeginMap1.put(tempSelectedIndexList.get(i), dateStrBegin);
						
						Calendar tempCalendarEnd = Calendar.getInstance();
						tempCalendarEnd.set(date.getYear() + 1900, date.getMonth(), tempSelectedIndexList.get(i), endHour, endMinute);
						String dateStrEnd = sdf.format(tempCalendarEnd.getTime());
						Log.i("TAG",dateStrEnd);
						dateEndMap1.put(tempSelectedIndexList.get(i), dateStrEnd);
						temp = true;
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				allSelectedBeginDataList.put(key, dateBeginMap1);
				allSelectedEndDataList.put(key, dateEndMap1);
				hasSetTime = true;
			}
		}
		
		
		return temp;
	}
	
	public void cancelUpdateTime() {
		// Requires the month's list and maps to exist. The day stays in allUpdateIndexList, but
		// onDraw only checks that list for picked days, so its cell returns to the plain fill.
		Map<Integer, String> map = allSelectedBeginDataList.get(keydf.format(curDate));
		Map<Integer, String> map1 = allSelectedEndDataList.get(keydf.format(curDate));
		List<Integer> tempSelectedIndexList = allSelectedIndexList.get(keydf.format(curDate));
		// A filtered copy replaces the list, dropping every occurrence of the day number.
		List<Integer> tempList = new ArrayList<Integer>();
		for (int i = 0; i < tempSelectedIndexList.size(); i++) {
			if (date[currentIndex] != tempSelectedIndexList.get(i)) {
				tempList.add(tempSelectedIndexList.get(i));
			}
		}
		allSelectedIndexList.put(keydf.format(curDate), tempList);
		map.remove(date[currentIndex]);
		map1.remove(date[currentIndex]);
		downIndex = -999;
		invalidate();
	}
	
	public void cancelAddTime() {
		
		// Drops picks without a begin time: months with a time map keep only timed days, others
		// get an empty list. put only replaces values of existing keys, not a structural change to
		// a HashMap, so iterating keySet continues.
		for (String key : allSelectedIndexList.keySet()) {
			List<Integer> tempSelectedIndexList = allSelectedIndexList.get(key);
			Map<Integer, String> dateBeginMap = allSelectedBeginDataList.get(key);
			Map<Integer, String> map = allSelectedEndDataList.get(key);
			if (tempSelectedIndexList != null && dateBeginMap != null) {
				List<Integer> tempList = new ArrayList<Integer>();
				for (int i = 0; i < tempSelectedIndexList.size(); i++) {
					if (dateBeginMap.containsKey(tempSelectedIndexList.get(i))) {
						tempList.add(tempSelectedIndexList.get(i));
					}else {
						tempSelectedIndexList.remove(tempSelectedIndexList.get(i));
					}
				}
				allSelectedIndexList.put(key, tempList);
			}else {
				List<Integer> tempList = new ArrayList<Integer>();
				if (tempSelectedIndexList != null) {
					for (int i = 0; i < tempSelectedIndexList.size(); i++) {
						Log.i("temp",tempSelectedIndexList.size()+"");
					}
				}
				allSelectedIndexList.put(key, tempList);
			}
		}
		
		downIndex = -999;
		invalidate();
	}

	public boolean hasDatSet() {
		
		// True only when each month has as many begin times as picks, checked from both maps so a
		// month in just one fails; no months at all gives true. A month whose pick list was
		// emptied without a time map fails, e.g. after cancelAddTime.
		for (String temp : allSelectedIndexList.keySet()) {
			List<Integer> tempSelectedIndexList = allSelectedIndexList.get(temp);
			Map<Integer, String> dateBeginMap = allSelectedBeginDataList.get(temp);
			if (dateBeginMap == null || dateBeginMap.size() != tempSelectedIndexList.size()) {
				return false;
			}
		}
		for (String temp : allSelectedBeginDataList.keySet()) {
			List<Integer> tempSelectedIndexList = allSelectedIndexList.get(temp);
			Map<Integer, String> dateBeginMap = allSelectedBeginDataList.get(temp);
			if (tempSelectedIndexList == null || dateBeginMap.size() != tempSelectedIndexList.size()) {
				return false;
			}
		}
		
		return true;
	}

	public int isInclude(int j) {
		// Returns the position of day number j in the shown month's pick list, or -999 when absent
		// or without a list; callers only test the sign.
		int temp = -999;
		List<Integer> tempSelectedIndexList = allSelectedIndexList.get(keydf.format(curDate));
		if (tempSelectedIndexList != null) {
			for (int i = 0; i < tempSelectedIndexList.size(); i++)
				if (j == tempSelectedIndexList.get(i)) {
					temp = i;
					break;
				}
		}
		return temp;
	}
	
	public int isIncludeUpdate(int j) {
		// Same lookup against the shown month's updated-day list.
		int temp = -999;
		List<Integer> tempUpdateIndexList = allUpdateIndexList.get(keydf.format(curDate));
		if (tempUpdateIndexList != null) {
			for (int i = 0; i < tempUpdateIndexList.size(); i++)
				if (j == tempUpdateIndexList.get(i)) {
					temp = i;
					break;
				}
		}
		return temp;
	}
	
	public void setOnItemClickListener(onFzxItemClickListener onItemClickListener) {  
        this.onFzxTimeItemClickListener = onItemClickListener;  
    }  
	//点击已设置时间的日期时回调其开始和结束时间
	public interface onFzxItemClickListener
    {  
        /**
         * Both strings follow sdf's yyyy-MM-dd HH:mm:ss pattern.
         */
        public void OnItemClick(String beginTime, String endTime);  
    }   
	
	//根据当前的日历计算日期数
	private void calculateDate() {
		calendar.setTime(curDate);
		calendar.set(Calendar.DATE, 1);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7; Sunday becomes 8, so beginEmpty is 1 to 7 and a
		// month starting on Sunday shows a full previous-month row. A first on Wednesday gives 4,
		// so beginEmpty 3.
		int j = calendar.get(Calendar.DAY_OF_WEEK);
		if (j == 1) {
			j = 8;
		}
		
		//计算开头空白天数
		int beginEmpty = j - 1;
		curStartIndex = beginEmpty;
		date[beginEmpty] = 1;
		//前一个月
		if (beginEmpty > 0) {
			// Day 0 rolls the lenient calendar back to the previous month's last day, counted down
			// into the leading cells.
			calendar.set(Calendar.DATE, 0);
			int preTempDate = calendar.get(Calendar.DATE);
			for (int i = beginEmpty - 1; i >= 0; i --) {
				date[i] = preTempDate;
				preTempDate --;
			}
			calendar.set(Calendar.DATE, date[0]);
		}
		showFirstDate = calendar.getTime();
		
		//计算结束空白天数
		calendar.setTime(curDate);
		calendar.add(Calendar.MONTH, 1);
		// Adding a month then setting day 0 lands on the shown month's last day, so tempDate is
		// its length; a 31st clamps into the next month first and still rolls back correctly.
		calendar.set(Calendar.DATE, 0);
		int tempDate = calendar.get(Calendar.DATE);
		for (int i = 1; i < tempDate; i++) {
			date[beginEmpty + i] = 1 + i;
		}
		// Ranges from 29 (1 + 28) to 38 (7 + 31), so at least four next-month cells follow;
		// beginEmpty 3 and 31 days give 34, with cells 34 to 41 holding 1 to 8.
		curEndIndex = beginEmpty + tempDate;
		for (int i = beginEmpty + tempDate; i < 42; i ++) {
			date[i] = i - (beginEmpty + tempDate) + 1;
		}
		
		//日历显示的最后一天
		if (curEndIndex < 42) {
			// One day past the shown month's end moves into the next month before taking cell 41's
			// day.
			calendar.add(Calendar.DATE, 1);
		}
		calendar.set(Calendar.DATE, date[41]);
		showLastDate = calendar.getTime();
	}
	
	//往前翻一个月
	public String clickLeftMonth() {
		// The day may clamp, a 31st becoming the previous month's last day, but only year and
		// month are read; onDraw rebuilds the grid.
		calendar.setTime(curDate);
		calendar.add(Calendar.MONTH, -1);
		curDate = calendar.getTime();
		invalidate();
		return getYearAndmonth();
	}
	
	//往后翻一个月
	public String clickRightMonth() {
		calendar.setTime(curDate);
		calendar.add(Calendar.MONTH, 1);
		curDate = calendar.getTime();
		invalidate();
		return getYearAndmonth();
	}
	
	private boolean isLastMonth(int index){
		// Uses curStartIndex and curEndIndex from the latest calculateDate, that is, the last
		// drawn month.
		return index < curStartIndex;
	}
	
	private boolean isNextMonth(int index){
		return index >= curEndIndex;
	}

	private int getXByIndex(int index) {
		// 1-based column; with getYByIndex, index 16 is column 3, row 3.
		return index % 7 + 1;
	}

	private int getYByIndex(int index) {
		return index / 7 + 1;
	}

}
