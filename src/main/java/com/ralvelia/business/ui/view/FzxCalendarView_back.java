/*
 * Draws a six-row, seven-column month grid under a row of weekday names, and lets the user pick
 * days and give them begin and end times. Each draw first recomputes the grid's day numbers from
 * curDate. It then colours every cell by whether it belongs to a neighbouring month, is the
 * pressed cell, is selected, or has had its time changed. Touches come in DOWN/UP pairs: DOWN maps
 * the point to a grid index and date. UP either reopens a selected day's times through the
 * listener or records one end of a range, and the second end fills every index in between.
 * Selections and time strings are stored per month under a "yyyy-MM" key, so the public time and
 * cancel methods act either on the month shown or on every stored month.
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

/**
 * The view registers itself as its own touch listener in init, and onTouch returns true, so it
 * receives the whole DOWN/UP gesture.
 */
public class FzxCalendarView_back extends View implements View.OnTouchListener{

	/** 当前显示的月份 */
	private Date curDate;
	/**
	 * A shared scratch calendar; every method that uses it calls setTime first, so no caller
	 * depends on the state it was left in.
	 */
	private Calendar calendar;
	/**
	 * Day-of-month number for each of the 42 cells, in row-major order from the top left;
	 * calculateDate rewrites it on every draw.
	 */
	private int[] date = new int[42];

	public float density;
	public int width;
	public int height;

	public Paint bgPaint;
	public Paint datePaint;
	public Paint weekPaint;
	public Paint borderPaint;

	public float cellWidth;
	public float cellHeight;

	public Path boxPath;

	/**
	 * monthHeight is set to 0, so the weekday row starts at the top edge and the grid starts
	 * directly below it.
	 */
	public float monthHeight;
	public float weekHeight;

	public float borderWidth;

	private Date today;
	public String[] weekText = new String[] { "日", "一", "二", "三", "四", "五", "六" };
	/** 线的颜色 */
	private int borderColor = Color.parseColor("#CCCCCC"); 
	/** 本月第一天的下标 */
	private int curStartIndex;
	/** 本月结束的下标 */
	private int curEndIndex;
	/** 数字显示的颜色 */
	private int textColor = Color.WHITE;
	
	private Date showFirstDate;
	private Date showLastDate;
	private Date selectedDate;
	private int selectedIndex;
	/**
	 * Grid index from the last DOWN inside the grid; set to -999 after a completed action so that
	 * onDraw matches no cell as pressed.
	 */
	private int downIndex;
	private Date downDate;
	
	public List<Integer> selectedIndexList = new ArrayList<Integer>();
	/**
	 * Month key from keydf mapped to the grid indices selected in that month; isInclude and onDraw
	 * read only the entry for curDate's month.
	 */
	public Map<String, List<Integer>> allSelectedIndexList = new HashMap<String, List<Integer>>();
	/**
	 * Month key to grid index to begin time text in sdf's format; allSelectedEndDataList holds the
	 * matching end times under the same keys.
	 */
	public Map<String, Map<Integer,String>> allSelectedBeginDataList = new HashMap<String, Map<Integer,String>>();
	public Map<String, Map<Integer,String>> allSelectedEndDataList = new HashMap<String, Map<Integer,String>>();
	/**
	 * Indices whose time was changed one by one through updateTime; onDraw gives these cells their
	 * own colour.
	 */
	public Map<String, List<Integer>> allUpdateIndexList = new HashMap<String,List<Integer>>();
	/**
	 * Range ends ordered by date in onTouch, so the loop there can run from startIndex up to
	 * endIndex.
	 */
	private int startIndex;
	private int endIndex;
	private Date endDate;
	private Date startDate;
	
	private boolean hasSetTime = false;//是否已设置时间
	/**
	 * Set when a tapped selected day opens its times; updateTime and cancelUpdateTime act on this
	 * index.
	 */
	private int currentIndex; //点击弹出的那项索引index
	
	final SimpleDateFormat keydf = new SimpleDateFormat("yyyy-MM");//月份key
	final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //时间的全格式


	public FzxCalendarView_back(Context context) {
		super(context);
		init();
	}

	public FzxCalendarView_back(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * The order matters: initPaint derives text sizes from weekHeight and cellHeight, and
	 * initMainSize builds the grid path from the cell sizes, so initSize must run first.
	 */
	private void init() {
		setOnTouchListener(this);
		initSize();
		initPaint();
		initMainSize();
	}
	
	/**
	 * 初始化各项数据：宽 高 日历数据，高度占屏幕高度的2/5
	 */
	private void initSize() {
		// Width is five sixths of the screen width, e.g. 1080 - 180 = 900 px, giving a cellWidth
		// of about 128.6.
		width = getResources().getDisplayMetrics().widthPixels - 
				getResources().getDisplayMetrics().widthPixels/6;
		height = getResources().getDisplayMetrics().heightPixels * 2 / 5;
		density = getResources().getDisplayMetrics().density;
		float temp = height / 7f;
		monthHeight = 0;
		// weekHeight works out to 0.91 of height/7; with height 700, temp is 100, weekHeight is 91
		// and cellHeight is (700 - 91) / 6 = 101.5.
		weekHeight = (float) ((temp + temp * 0.3f) * 0.7);
		cellHeight = (height - monthHeight - weekHeight) / 6;
		cellWidth = width / 7f;
		// curDate keeps today's time of day; other months are reached only by adding or
		// subtracting months from it.
		curDate = today = new Date();
		calendar = Calendar.getInstance();
		calendar.setTime(curDate);
	}

	
	/**
	 * 初始化画笔 初始化每个控件的画笔
	 */
	private void initPaint() {

		borderPaint = new Paint();
		borderPaint.setColor(borderColor);
		borderPaint.setStyle(Paint.Style.STROKE);

		// Half a density unit, but never thinner than 1 px: density 1.5 gives 0.75, which becomes
		// 1, while density 3 gives 1.5.
		borderWidth = (float) (0.5 * density);
		borderWidth = borderWidth < 1 ? 1 : borderWidth;
		borderPaint.setStrokeWidth(borderWidth);

		weekPaint = new Paint();
		weekPaint.setColor(textColor);
		weekPaint.setAntiAlias(true);
		float weekTextSize = weekHeight * 0.6f;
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

	
	private void initMainSize() {
		boxPath = new Path();
		// The path starts at the origin, so this first segment is the top edge of the view.
		boxPath.rLineTo(width, 0);
		boxPath.moveTo(0, monthHeight + weekHeight);
		boxPath.rLineTo(width, 0);
		// For i from 1 to 5, adds the lower edge of row i and the vertical line right of column i;
		// the vertical line right of column 6 is added after the loop.
		for (int i = 1; i < 6; i++) {
			boxPath.moveTo(0, monthHeight + weekHeight + i * cellHeight);
			boxPath.rLineTo(width, 0);
			boxPath.moveTo(i * cellWidth, monthHeight);
			boxPath.rLineTo(0, height - monthHeight);
		}
		boxPath.moveTo(6 * cellWidth, monthHeight);
		boxPath.rLineTo(0, height - monthHeight);
	}
	
	
	/**
	 * 主布局测量大小
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's specs are ignored; the same screen-based size is recomputed and passed as
		// EXACTLY specs, so super.onMeasure settles on exactly width by height.
		width = getResources().getDisplayMetrics().widthPixels - 
				getResources().getDisplayMetrics().widthPixels/6;
		height = getResources().getDisplayMetrics().heightPixels * 2 / 5;
		int widthSpec = MeasureSpec.makeMeasureSpec(width,
				MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(height,
				MeasureSpec.EXACTLY);
		setMeasuredDimension(widthSpec, heightSpec);
		super.onMeasure(widthSpec, heightSpec);
	}

	/**
	 * 布局功能 绘制相关事项
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Grid lines are drawn first; drawCellBg later insets each cell rectangle by borderWidth,
		// which leaves the lines visible between cells.
		canvas.drawPath(boxPath, borderPaint); //日历框线条
		// drawCellBg changes bgPaint's colour, so the header colour has to be set again on each
		// draw.
		bgPaint.setColor(Color.parseColor("#5fab63")); 
		/** 绘制周bg*/
		canvas.drawRect(0, 0, width, cellHeight, bgPaint);
		float weekTextY = monthHeight + weekHeight * 3 / 4f;
		/** 绘制周一二三四五六名称的位置 白色字*/
		for (int i = 0; i < weekText.length; i++) {			
			// 计算“日期”文字居中时的X轴坐标
			float weekTextX = i * cellWidth
					+ (cellWidth - weekPaint.measureText(weekText[i])) / 2;
			canvas.drawText(weekText[i], weekTextX, weekTextY, weekPaint);
		}
		
		// 绘制日期的范围
		calculateDate();
		int todayIndex = -1;

	    //这个月的年份和月份
		calendar.setTime(curDate);
		// Year followed by the 0-based month, with no separator; both keys are built the same way,
		// so a plain string comparison tells whether the shown month is today's month.
		String curYearAndMonth = new StringBuilder().append(calendar.get(Calendar.YEAR))
		    .append(calendar.get(Calendar.MONTH)).toString();
		
		calendar.setTime(today);
		//今天的年份和月份
		String todayYearAndMonth = new StringBuilder().append(calendar.get(Calendar.YEAR))
				.append(calendar.get(Calendar.MONTH)).toString();

		
		if (curYearAndMonth.equals(todayYearAndMonth)) {
			// The calendar now holds today, so with the 1st at index 3 and today the 15th,
			// todayIndex is 3 + 15 - 1 = 17.
			int todayNumber = calendar.get(Calendar.DAY_OF_MONTH);
			todayIndex = curStartIndex + todayNumber - 1;
		}

		for (int i = 0; i < 42; i++) {
			/**数字的默认色*/
			int color = textColor;

			// The first match wins: neighbouring-month cells, then the pressed cell, then selected
			// cells (changed or not), then the default colour.
			if (isLastMonth(i)) {
				//上个月日期
				color = borderColor;
				drawCellBg(canvas, i, Color.parseColor("#B5B5B5"));
			} else if (isNextMonth(i)) {
				// 下个月日期
				color = borderColor;
				drawCellBg(canvas, i, Color.parseColor("#B5B5B5"));
			} else if (i == downIndex) {
			    //点中项
				drawCellBg(canvas, i, Color.parseColor("#43FB77"));
			} else if (isInclude(i) >= 0) {
				//被选择的项
			    if(isIncludeUpdate(i) >= 0){
			      //被修改过的项
			    	drawCellBg(canvas, i, Color.parseColor("#E13219"));   
			    }else{
			   //没修改过的项
			    drawCellBg(canvas, i, Color.parseColor("#43FB77"));
			    }
			} else {
			//默认项 
				drawCellBg(canvas, i, Color.parseColor("#5fab63"));
			}
			
			// 如果是今天，数字用黑色
			if (todayIndex != -1 && i == todayIndex) {
				color = Color.BLACK;
			}
			// Today's number is recoloured here regardless of the cell background chosen above.
			drawCellText(canvas, i, date[i] + "", color);
		}
	}
	

	
	/**
	 * Returns the live map, so callers see later changes made by addTime, updateTime and the
	 * cancel methods.
	 */
	public Map<String, Map<Integer,String>> getBeginTime(){
		
		return allSelectedBeginDataList;
	}
	
	public Map<String, Map<Integer,String>> getEndTime(){
		
		return allSelectedEndDataList;
	}
	


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only DOWN and UP are handled; other actions fall through but still return true.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setSelectedDateByCoor(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			// A tap that ends on an already selected day either opens its times or removes it from
			// the selection.
			if (isInclude(downIndex) >= 0) {
				// list里面已经有了这个选项，打开时间选择框
				Map<Integer,String> dateBeginMap = allSelectedBeginDataList.get(keydf.format(curDate));
				Map<Integer,String>dateEndMap = allSelectedEndDataList.get(keydf.format(curDate));
				List<Integer> tempSelectedIndexList = allSelectedIndexList.get(keydf.format(curDate));
				// The day keeps its selection only if the month has a begin map with an entry for
				// it; otherwise the index is dropped from the month's list.
				if(dateBeginMap != null){      //dateBeginMap里面有内容
				// The listener gets this day's begin and end strings, and currentIndex records
				// which day later calls to updateTime or cancelUpdateTime will change.
				if (dateBeginMap.get(downIndex) != null) {
					//有内容 
					onFzxTimeItemClickListener.OnItemClick(dateBeginMap.get(downIndex),dateEndMap.get(downIndex));
				currentIndex = downIndex;
				}else{
					//如果dateBeginMap里面没有该项  将选中项删除
					for(int i = 0 ; i < tempSelectedIndexList.size() ; i++){
						if(tempSelectedIndexList.get(i)  == downIndex){
							tempSelectedIndexList.remove(i);
						}
					}
				}
				}else {    //空
					//将选中项删除
					for(int i = 0 ; i < tempSelectedIndexList.size() ; i++){
						if(tempSelectedIndexList.get(i)  == downIndex){
							tempSelectedIndexList.remove(i);
						}
					}
				}
				downIndex = -999;
			} else {
				// With selectFirst true, this tap records the first end of a range and also
				// selects that single day.
				if (selectFirst) {
					// downIndex is -999 when the tap was on the week header after a finished range.
					if (downDate != null && downIndex >= 0) {
						selectedDate = downDate;
						selectedIndex = downIndex;
						selectFirst = false;
						List<Integer> tempSelectedIndexList =  allSelectedIndexList.get(keydf.format(curDate));
						if(tempSelectedIndexList == null) {
							tempSelectedIndexList = new ArrayList<Integer>();
						}
						if (isInclude(selectedIndex) < 0) {
							tempSelectedIndexList.add(selectedIndex);
						}
						// The put is needed when the list was just created, because a new list is
						// not yet stored in the map.
						allSelectedIndexList.put(keydf.format(curDate), tempSelectedIndexList);
					}
				} else {
					// Second tap of a range: both ends and every index between them are added to
					// the shown month's selection.
					if (downDate != null && downIndex >= 0) {
						List<Integer> tempSelectedIndexList =  allSelectedIndexList.get(keydf.format(curDate));
						if(tempSelectedIndexList == null) {
							tempSelectedIndexList = new ArrayList<Integer>();
						}
						// The ends are ordered by date; if both taps hit the same cell, the dates
						// are equal, the else branch runs and the range is that one cell.
						if (selectedDate.before(downDate)) {
							startDate = selectedDate;
							endDate = downDate;
							startIndex = selectedIndex;
							endIndex = downIndex;
						} else {
							startDate = downDate;
							endDate = selectedDate;
							startIndex = downIndex;
							endIndex = selectedIndex;
						}
					    
						for (int i = startIndex; i <= endIndex; i++) {
							if (isInclude(i) < 0) {
								tempSelectedIndexList.add(i);
								// A new selection without a time clears the flag that hasDatSet
								// reports, until addTime runs again.
								hasSetTime = false;
								}
						}
						allSelectedIndexList.put(keydf.format(curDate), tempSelectedIndexList);
					Log.i("111", "TAG");
					// Resets to expect a first tap, and clears downIndex so that the next UP is
					// not read as a tap on this range.
					selectFirst = true;
					downIndex = -999;
					}
				}
			}
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * 根据点击的坐标得到点击的日期
	 * 
	 * @param x
	 * @param y
	 */
	private void setSelectedDateByCoor(float x, float y) {
		// Taps in the weekday row change nothing, so downIndex and downDate keep their previous
		// values.
		if (y > monthHeight + weekHeight) {
			int m, n;
			// Column and row are 1-based: x = 2.5 cellWidth and y = weekHeight + 1.2 cellHeight
			// give m = 3 and n = 2, so the index is 7 + 3 - 1 = 9.
			m = (int) (Math.floor(x / cellWidth) + 1);
			n = (int) (Math.floor((y - (monthHeight + weekHeight)) / Float.valueOf(cellHeight)) + 1);
			downIndex = (n - 1) * 7 + m - 1;
			calendar.setTime(curDate);
			// 判断获取到的是否为本月时间
			if (isLastMonth(downIndex)) {// 是否为上月时间
				calendar.add(Calendar.MONTH, -1);// 月份-1
			} else if (isNextMonth(downIndex)) {// 是否为下月时间
				calendar.add(Calendar.MONTH, 1);// 月份+1
			}
			// The month was shifted first for neighbouring-month cells, so the date built here
			// lands in the month that cell shows.
			calendar.set(Calendar.DATE, date[downIndex]);// 将点击的日期赋值为当月时间
			downDate = calendar.getTime();
		}
	}

	private boolean selectFirst = true;
	private  List<Integer> indexList = new ArrayList<Integer>();
	/**
	 * Works out the same grid index as setSelectedDateByCoor, and adds it to indexList only if it
	 * is not already there.
	 */
	private void setSelectedIndex(float x, float y) {
		if (y > monthHeight + weekHeight) {
			int m, n;
			m = (int) (Math.floor(x / cellWidth) + 1);
			n = (int) (Math.floor((y - (monthHeight + weekHeight)) / Float.valueOf(cellHeight)) + 1);
			downIndex = (n - 1) * 7 + m - 1;
			boolean add = true;
			for(Integer integer : indexList){
				if(downIndex ==integer){
					add = false;
				}
			}if(add == true){
				indexList.add(downIndex);
				Log.i(indexList.size()+"", "TAG3");
			}
		}		

	}
	


	/**
	 * 绘制日期数字
	 * 
	 * @param canvas
	 * @param i
	 * @param text
	 * @param color
	 */
	private void drawCellText(Canvas canvas, int i, String text, int color) {
		int x = getXByIndex(i);
		int y = getYByIndex(i);
		datePaint.setColor(color);
		float cellY = monthHeight + weekHeight
				+ (y - 1) * cellHeight + cellHeight * 3 / 4f;
		// Centres the text horizontally in its column using its measured width; the baseline sits
		// three quarters of the way down the row.
		float cellX = cellWidth * (x - 1)
				+ (cellWidth - datePaint.measureText(text)) / 2;
		canvas.drawText(text, cellX, cellY, datePaint);
	}

	/**
	 * 填充日历背景色
	 * 
	 * @param canvas
	 * @param i
	 * @param color
	 */
	private void drawCellBg(Canvas canvas, int i, int color) {
		int x = getXByIndex(i);
		int y = getYByIndex(i);
		bgPaint.setColor(color);
		// The cell is inset by borderWidth on the top and left, so the grid line drawn in onDraw
		// stays visible.
		float left = cellWidth * (x - 1) + borderWidth;
		float top = monthHeight + weekHeight + (y - 1)
				* cellHeight + borderWidth;
		canvas.drawRect(
				left,
				top,
				left + cellWidth - borderWidth,
				top + cellHeight - borderWidth, bgPaint);
	}

	/**
	 * 得到年份月份显示String
	 * 
	 * @return
	 */
	public String getYearAndmonth() {

		//年
		int year;
		int month;
		
		calendar.setTime(curDate);
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so 1 is added; the label is the year, 年, the month from 1 to
		// 12, then 月.
		month = calendar.get(Calendar.MONTH)+1;

		return new StringBuilder().append(year).append("年").append(month).append("月").toString();
	}

	/**
	 * 更新设置时间
	 * 
	 * @param beginHour
	 * @param beginMinute
	 * @param endHour
	 * @param endMinute
	 */
	public void updateTime(int beginHour, int beginMinute, int endHour, int endMinute) {
		// Applies to the day the listener last opened: rewrites its begin and end strings in the
		// shown month's maps and marks it as changed.
		Map<Integer,String> dateBeginMap = allSelectedBeginDataList.get(keydf.format(curDate));
		Map<Integer,String>dateEndMap = allSelectedEndDataList.get(keydf.format(curDate));
		Calendar tempCalendarBegin =Calendar.getInstance();//得到日历
		// getYear() counts from 1900, so 1900 is added back; the day is the number shown in cell
		// currentIndex.
		tempCalendarBegin.set(curDate.getYear() + 1900, 
				curDate.getMonth(), date[currentIndex], beginHour, beginMinute);//设置当前时间
		String dateStrBegin = sdf.format(tempCalendarBegin.getTime());//格式化
		dateBeginMap.put(currentIndex, dateStrBegin);
		
		Calendar tempCalendarEnd =Calendar.getInstance();//得到日历
		tempCalendarEnd.set(curDate.getYear() + 1900, 
				curDate.getMonth(), date[currentIndex], endHour, endMinute);//设置当前时间
		String dateStrEnd = sdf.format(tempCalendarEnd.getTime());//格式化
		dateEndMap.put(currentIndex, dateStrEnd);
		
		// Records currentIndex once per month, which makes onDraw use the changed-day colour for
		// that cell.
		List<Integer> updateList = allUpdateIndexList.get(keydf.format(curDate));
		if(updateList != null){
			if(!updateList.contains(currentIndex)){
			updateList.add(currentIndex);
			allUpdateIndexList.put( keydf.format(curDate),updateList);
			}
		}else{
			List<Integer> newUpdateList = new ArrayList<Integer>();
			newUpdateList.add(currentIndex);
			allUpdateIndexList.put( keydf.format(curDate),newUpdateList);
		}
		invalidate();
	}

	/**批量为没有时间的选中项添加时间
	 * 
	 * @param beginHour
	 * @param beginMinute
	 * @param endHour
	 * @param endMinute
	 * @return 是否有新添加的时间
	 */
	public boolean addTime(int beginHour, int beginMinute, int endHour, int endMinute){
		// Walks every stored month and fills begin and end times for selected days that have none;
		// it returns true if any time was added.
		boolean temp = false;
		
		for(String key : allSelectedIndexList.keySet()){
			List<Integer> tempSelectedIndexList = allSelectedIndexList.get(key);
			
			Map<Integer,String> dateBeginMap = allSelectedBeginDataList.get(key);
			Map<Integer,String>dateEndMap = allSelectedEndDataList.get(key);
		// A month with a selection but no begin map gets new begin and end maps covering all of
		// its selected indices.
		if(tempSelectedIndexList == null || dateBeginMap == null ){
			Log.i("TAG", "aaa");
			
			if(tempSelectedIndexList!= null){
				dateBeginMap = new HashMap<Integer,String>();
				dateEndMap = new HashMap<Integer,String>();
				for(int i = 0; i < tempSelectedIndexList.size(); i++){
					
					try {
						// The key holds only a year and a month, so parsing gives the first day of
						// that month, which is what the weekday offset below needs.
						Date date1 = keydf.parse(key);
				
				Calendar tempCalendarBegin =Calendar.getInstance();//得到日历
				// 下标按该月自己的月历换算成日期(1号在下标 星期几-1,星期日为7)
				tempCalendarBegin.setTime(date1);
				int dayInWeek = tempCalendarBegin.get(Calendar.DAY_OF_WEEK);
				// Converts a grid index back to a day number, using the same offset calculateDate
				// gives the 1st: if the 1st is a Wednesday, the offset is 3 and index 17 becomes
				// day 15.
				int day = tempSelectedIndexList.get(i) - (dayInWeek == 1 ? 7 : dayInWeek - 1) + 1;
				tempCalendarBegin.set(date1.getYear() + 1900, 
						date1.getMonth(), day, beginHour, beginMinute);//设置当前时间
				
				String dateStrBegin = sdf.format(tempCalendarBegin.getTime());//格式化
				Log.i("TAG", dateStrBegin);
				dateBeginMap.put(tempSelectedIndexList.get(i),dateStrBegin);
				
				Calendar tempCalendarEnd =Calendar.getInstance();//得到日历
				tempCalendarEnd.set(date1.getYear() + 1900, 
						date1.getMonth(), day, endHour, endMinute);//设置当前时间
				String dateStrEnd = sdf.format(tempCalendarEnd.getTime());//格式化
				Log.i("TAG", dateStrEnd);
				dateEndMap.put(tempSelectedIndexList.get(i),dateStrEnd);
				
				temp = true;
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				allSelectedBeginDataList.put(key,dateBeginMap);
				allSelectedEndDataList.put(key,dateEndMap);
				// Set once any month with a selection list has been processed, whether or not new
				// times were added.
				hasSetTime = true;
			}
		}else{
			for(int i = 0; i < tempSelectedIndexList.size(); i++){
				// Days that already have a begin time keep it; only missing ones are filled.
				if(dateBeginMap.containsKey(tempSelectedIndexList.get(i))){
					Log.i("TAG", "mmmm");
				}else{
					
					try {
						Date date1 = keydf.parse(key);
				
				Calendar tempCalendarBegin =Calendar.getInstance();//得到日历
				// 下标按该月自己的月历换算成日期(1号在下标 星期几-1,星期日为7)
				tempCalendarBegin.setTime(date1);
				int dayInWeek = tempCalendarBegin.get(Calendar.DAY_OF_WEEK);
				int day = tempSelectedIndexList.get(i) - (dayInWeek == 1 ? 7 : dayInWeek - 1) + 1;
				tempCalendarBegin.set(date1.getYear() + 1900, 
						date1.getMonth(), day, beginHour, beginMinute);//设置当前时间
				
				String dateStrBegin = sdf.format(tempCalendarBegin.getTime());//格式化
				dateBeginMap.put(tempSelectedIndexList.get(i),dateStrBegin);
				
				Calendar tempCalendarEnd =Calendar.getInstance();//得到日历
				tempCalendarEnd.set(date1.getYear() + 1900, 
						date1.getMonth(), day, endHour, endMinute);//设置当前时间
				String dateStrEnd = sdf.format(tempCalendarEnd.getTime());//格式化
				dateEndMap.put(tempSelectedIndexList.get(i),dateStrEnd);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					Log.i("TAG", "nnn");
					temp = true;
				}
			}
			allSelectedBeginDataList.put(key,dateBeginMap);
			allSelectedEndDataList.put(key,dateEndMap);
			hasSetTime = true;
		}
		}
				return temp;
	}
	
	/**
	 * 取消更新时间
	 */
	public void cancelUpdateTime() {
		// Takes the day opened last out of the shown month's selection and removes its begin and
		// end times.
		Map<Integer,String> map = allSelectedBeginDataList.get(keydf.format(curDate));
		Map<Integer,String>map1 = allSelectedEndDataList.get(keydf.format(curDate));
		List<Integer> tempSelectedIndexList = allSelectedIndexList.get(keydf.format(curDate));
		List<Integer> tempList = new ArrayList<Integer>();
		// Builds a new list without currentIndex instead of removing from the stored list in
		// place.
		for(int i = 0; i < tempSelectedIndexList.size(); i++){
			if(currentIndex != tempSelectedIndexList.get(i)){
				tempList.add(tempSelectedIndexList.get(i));
			}
		}
		allSelectedIndexList.put(keydf.format(curDate),tempList);
		map.remove(currentIndex);
		map1.remove(currentIndex);
		// Clears the pressed cell so that the next draw does not highlight the cancelled day.
		downIndex = -999;
		invalidate();
	}

	/**
	 * 取消添加时间 移除没有选中时间的索引
	 */
	public void cancelAddTime() {
		// For each month, keeps only the selected days that already have a begin time; a month
		// without a begin map loses its whole selection.
		for(String key : allSelectedIndexList.keySet()){
		List<Integer> tempSelectedIndexList = allSelectedIndexList.get(key);
		Map<Integer,String> dateBeginMap = allSelectedBeginDataList.get(key);
		Map<Integer,String>map1 = allSelectedEndDataList.get(key);
		
		if(tempSelectedIndexList == null || dateBeginMap == null){
			
			List<Integer> tempList = new ArrayList<Integer>();
			if(tempSelectedIndexList!= null){
				for(int i = 0 ; i < tempSelectedIndexList.size(); i++){
					Log.i("temp", tempSelectedIndexList.size()+"");
				}
						
			}
			allSelectedIndexList.put(key,tempList);
		}else{
			List<Integer> tempList = new ArrayList<Integer>();
			for(int i = 0; i < tempSelectedIndexList.size(); i++){
				// The begin map decides what survives; the end map is not checked.
				if(dateBeginMap.containsKey(tempSelectedIndexList.get(i))){
					tempList.add(tempSelectedIndexList.get(i));
				}
			}
			allSelectedIndexList.put(key,tempList);
		}
		}
		downIndex = -999;
		invalidate();
	}
	
	/**
	 * 判断是否设置时间
	 * @return 
	 */
	public boolean hasDatSet(){
			return hasSetTime;
	}

	/**
	 * 返回在当前月选中索引集合中的位置
	 * @param j
	 * @return  在集合中索引
	 */
	public int isInclude(int j) {
		// Returns the position of j in the shown month's selection list, or -999 when j is absent
		// or the month has no list; callers test for a value >= 0.
		List<Integer> tempSelectedIndexList = allSelectedIndexList.get(keydf.format(curDate));
		
		if(tempSelectedIndexList != null){
			for (int i = 0; i < tempSelectedIndexList.size(); i++) {
				if (j == tempSelectedIndexList.get(i)) {
					return i;
				}
			}
		}
		return -999;
	}
	
	/**
	 * 返回在当前月修改过的索引集合中的位置
	 * @param j
	 * @return 在集合中的索引
	 */
	public int isIncludeUpdate(int j) {
		// Same lookup as isInclude, but against the list of days changed through updateTime.
		List<Integer> tempUpdateIndexList = allUpdateIndexList.get(keydf.format(curDate));
		if(tempUpdateIndexList != null){
			for (int i = 0; i < tempUpdateIndexList.size(); i++) {
				if (j == tempUpdateIndexList.get(i)) {
					return i;
				}
			}
		}
		return -999;
	}
	
	private onFzxItemClickListener onFzxTimeItemClickListener;
	public void setOnItemClickListener(onFzxItemClickListener onItemClickListener) {
		this.onFzxTimeItemClickListener = onItemClickListener;
	}
	
	/**
	 * 时间点击监听事件
	 */
	public interface onFzxItemClickListener {
		/**
		 * Receives the stored begin and end strings, in sdf's format, of the selected day that was
		 * tapped.
		 */
		public void OnItemClick(String begin, String end);
	}
	
	/** 
	 * 计算日期
	 * (申明一个int数组，把整个日历空间分成6行7列，这样刚好是42天。由于每个月的月首不同，
	 * 所以我要计算处每个月的月首的位置。好了，首先算出这个月的月首的日子，然后就把它填充空格啊等，
	 * 完了这个月的月首就知道在int数组的那里开始了。
	 * */
	private void calculateDate() {
		// The calendar is moved to the 1st of the shown month so that its weekday fixes where the
		// month starts in the grid.
		calendar.setTime(curDate);
		calendar.set(Calendar.DATE, 1);
		// 一号是星期几
		int dayInWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7; Sunday is remapped to 8, so the 1st
        // lands at index 1 to 7, and a month starting on Sunday gets a full first row of the
        // previous month.
        dayInWeek = dayInWeek == 1 ? 8 : dayInWeek;
		curStartIndex = dayInWeek - 1;
		date[dayInWeek - 1] = 1;
		int i;

		// 把空余的位置赋予上个月的日期
		if (dayInWeek - 1 > 0) {
			// dayInWeek is between 2 and 8 here, so this block runs for every month; setting day 0
			// moves the calendar to the last day of the previous month.
			calendar.set(Calendar.DATE, 0);// 天数设置为0，则为上月月份最后一天
		    
			int dayInmonth = calendar.get(Calendar.DATE);// 此时为上个月的最后一天的数
			for (i = dayInWeek -2; i >= 0; i--) {
				date[i] = dayInmonth;
				dayInmonth--;
			}
			// Leaves the calendar on the first date visible in the grid, in the previous month,
			// which is what showFirstDate stores.
			calendar.set(Calendar.DATE,date[0]);// 设置为显示的第一天
		}
		showFirstDate = calendar.getTime();// 日期格式
		calendar.setTime(curDate);//恢复本月时间
	
	
		
		
		calendar.add(Calendar.MONTH, 1);// 下个月
		// Adding a month and then setting day 0 gives the last day of the shown month, whose day
		// number is the month's length.
		calendar.set(Calendar.DATE, 0);// 天数设置为0，则为本月最后一天
		// 本月月份一共有多少天
		int monthDay = calendar.get(Calendar.DATE);
		//将本月的天数按顺序添加进入日期数组
		for (i = 1; i < monthDay; i++) {
			// Fills days 2 to monthDay after the 1st, e.g. indices 4 to 33 for a 31-day month that
			// starts at index 3.
			date[dayInWeek - 1 + i] = i + 1;
		}
		

		//剩下的空格位置填入下个月时间
		//i=本月最后一天+1
		i=  curEndIndex = dayInWeek-1+monthDay ;
		// curEndIndex is the first index after the month; for that same month it is 34, and
		// indices 34 to 41 get 1 to 8.
		while(i < 42) {
			date[i]=i-(dayInWeek-1+monthDay)+1;
			i++;
		}
	
		// The calendar is still on the shown month's last day; one more day moves it into the next
		// month before the last visible date is set.
		if(curEndIndex<42) calendar.add(Calendar.DATE,1); //下一月
		calendar.set(Calendar.DATE,date[41]);//设置为显示的最后一天
		showLastDate = calendar.getTime();
	}

	/**
	 * 判断是否小于本月第一天的index 若是则为上个月的日期
	 * @param i
	 * @return
	 */
	private boolean isLastMonth(int i) {
		return i < curStartIndex;
	}

	/**
	 * 判断是否大于最后一个
	 * @param i
	 * @return
	 */
	private boolean isNextMonth(int i) {
		// curEndIndex is exclusive, so the month's last day itself is not counted as next month.
		return i >= curEndIndex;
	}

	/**
	 * 返回index所在的列，1-7
	 * @param i
	 * @return
	 */
	private int getXByIndex(int i) {
		return i % 7 + 1;
	}

	/**
	 * 返回index所在的行，1-6
	 * @param i
	 * @return
	 */
	private int getYByIndex(int i) {
		// Integer division gives the row, so indices 0 to 6 are row 1 and index 41 is row 6.
		return i / 7 + 1;
	}

	/**
	 * 向前翻月份
	 */
	public String clickLeftMonth() {

		calendar.setTime(curDate);  //当前日历设置为当前展现月历
		calendar.add(Calendar.MONTH, -1);//上月月份
		// The new curDate changes every month key used by the selection and time lookups, so the
		// draw triggered here shows the new month's selections.
		curDate = calendar.getTime();// 设置所在月份日期
		selectFirst = true;// 范围只在一个月内,翻月后重新开始
		invalidate();//绘制事件
		return getYearAndmonth();
	}

	/**
	 * 向后翻月份
	 */
	public String clickRightMonth() {

		// Mirrors clickLeftMonth one month forward, and returns the new label from
		// getYearAndmonth.
		calendar.setTime(curDate); // 将日历的日期设置为 当前月历日期
		calendar.add(Calendar.MONTH, 1); //增加1月
		curDate = calendar.getTime();     // 设置月份
		selectFirst = true;// 范围只在一个月内,翻月后重新开始
		invalidate();// 刷新界面
		return getYearAndmonth();
	}
	
}
