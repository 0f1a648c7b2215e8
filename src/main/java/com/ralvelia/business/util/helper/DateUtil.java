package com.ralvelia.business.util.helper;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具：服务器时间格式为 yyyy-MM-dd HH:mm:ss
 */
public class DateUtil {

	private static final String FORMAT_LONG = "yyyy-MM-dd HH:mm:ss";
	private static final String FORMAT_SHORT = "yyyy-MM-dd";
	private static final String FORMAT_M = "MM-dd HH:mm";

	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三",
			"星期四", "星期五", "星期六" };
	private static final String[] WEEK_SHORT = { "周日", "周一", "周二", "周三",
			"周四", "周五", "周六" };

	/**
	 * 获取现在时间
	 */
	public static Date getNowDate() {
		return new Date();
	}

	/**
	 * 获取今天零点
	 */
	public static Date getNowDateShort() {
		return strToDate(getStringDateShort());
	}

	/**
	 * 获取今天的日期字符串 yyyy-MM-dd
	 */
	public static String getStringDateShort() {
		return dateToStr(getNowDate());
	}

	/**
	 * yyyy-MM-dd 字符串转日期，其后的时间部分被忽略
	 */
	public static Date strToDate(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat(FORMAT_SHORT);
		ParsePosition pos = new ParsePosition(0);
		return formatter.parse(strDate, pos);
	}

	/**
	 * yyyy-MM-dd HH:mm:ss 字符串转日期
	 */
	public static Date strToDateLong(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat(FORMAT_LONG);
		ParsePosition pos = new ParsePosition(0);
		return formatter.parse(strDate, pos);
	}

	/**
	 * 日期转 yyyy-MM-dd
	 */
	public static String dateToStr(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat(FORMAT_SHORT);
		return formatter.format(date);
	}

	/**
	 * 日期转 yyyy-MM-dd HH:mm:ss
	 */
	public static String dateToStrLong(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat(FORMAT_LONG);
		return formatter.format(date);
	}

	/**
	 * 日期转 MM-dd HH:mm
	 */
	public static String dateToStrM(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat(FORMAT_M);
		return formatter.format(date);
	}

	/**
	 * 星期几，如 星期一
	 */
	public static String getWeek(Calendar calendar) {
		return WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * 星期几的简称，如 周一
	 */
	public static String getWeekShort(Calendar calendar) {
		return WEEK_SHORT[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
