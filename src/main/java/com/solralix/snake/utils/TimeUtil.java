/*
 * Converts millisecond timestamps and second or millisecond durations into display strings:
 * clock-style durations, relative "time ago" labels built from app string resources, fixed date
 * patterns formatted in the default time zone, and a zodiac-sign name taken from month and day.
 * getDay, getMonth and getYear cut fields out of the yyyy/MM/dd text from timeStamp2Date.
 * getConstellation feeds those fields into getAstro.
 */
package com.solralix.snake.utils;

import android.annotation.SuppressLint;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	/**
	 * 将毫秒转化为 分:秒
	 * @param time 毫秒数
	 * @return 转化后的字符串
	 */
	public static String MilliSecondToString(int time){
		// Minutes are not wrapped into hours: 125000 ms gives sec 125, minute 2, sec 5 and returns
		// "02:05", while 6000000 ms gives "100:00".
		int sec = time / 1000;
		int minute = sec / 60;
		sec = sec % 60;
		String minStr = "";
		String secStr = "";
		if(minute < 10){
			minStr = "0";
		}
		if(sec < 10){
			secStr = "0";
		}
		minStr += minute;
		secStr += sec;
		return minStr + ":" + secStr;
	}

	public static String getBeforeTimeStr(Date date) {
		Date now = new Date();
		// Elapsed whole seconds; a date in the future gives a negative value and falls through to
		// the one-minute label.
		long detSec = (now.getTime() - date.getTime()) / 1000;
		int month = 30 * 24 * 3600;
		int day = 24 * 3600;
		int hour = 3600;
		int min = 60; 
		String result;
		// Thresholds are checked largest first, with a month fixed at 30 days. For example, 7200
		// seconds fails the month and day tests and yields 2 plus the hour_before string. Past 30
		// days, the full date is shown in Chinese long form instead.
		if (detSec > month) {
			DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.CHINESE);
			result = dateFormat.format(date);
		} else if (detSec > day) {
			result = (int)(detSec / day) + SolraLixSnakeApp.app.getString(R.string.day_before);
		} else if (detSec > hour) {
			result = (int)(detSec / hour) + SolraLixSnakeApp.app.getString(R.string.hour_before);
		} else if (detSec > min) {
			result = (int)(detSec / min) + SolraLixSnakeApp.app.getString(R.string.minute_before);
		} else {
			// Sixty seconds or less still reads as one minute.
			result = "1"+SolraLixSnakeApp.app.getString(R.string.minute_before);
		}

		return result;
	}

	public static String getDay(long l){
		String time = timeStamp2Date(l+"");
		// Takes the two characters after the last slash of yyyy/MM/dd, which are the day of the
		// month.
		time = time.substring(time.lastIndexOf('/')+1, time.lastIndexOf('/')+3);
		return time;
	}
	public static String getMonth(long l){
		String time = timeStamp2Date(l+"");
		// Takes the two characters after the first slash, which are the month.
		time = time.substring(time.indexOf('/')+1, time.indexOf('/')+3);
		return time;
	}
	public static String getYear(long l){
		String time = timeStamp2Date(l+"");
		// Relies on a four-digit year at the start of the formatted date.
		time = time.substring(0, 4);
		return time;
	}
	/**
	 * Uses the same thresholds as the Date overload, but beyond 30 days it shows the date as
	 * yyyy/MM/dd through timeStamp2Date.
	 */
	public static String getBeforeTimeStr(long l) {
		Date now = new Date();
		long detSec = (now.getTime() - l) / 1000;
		int month = 30 * 24 * 3600;
		int day = 24 * 3600;
		int hour = 3600;
		int min = 60; 
		String result;
		if (detSec > month) {
			result = timeStamp2Date(String.valueOf(l));
		} else if (detSec > day) {
			result = (int)(detSec / day) + SolraLixSnakeApp.app.getString(R.string.day_before);
		} else if (detSec > hour) {
			result = (int)(detSec / hour) + SolraLixSnakeApp.app.getString(R.string.hour_before);
		} else if (detSec > min) {
			result = (int)(detSec / min) + SolraLixSnakeApp.app.getString(R.string.minute_before);
		} else {
			result = "1"+SolraLixSnakeApp.app.getString(R.string.minute_before);
		}

		return result;
	}

	/** 
	 * 时间戳转换成日期格式字符串 (yyyy/MM/dd)
	 * @param seconds 精确到毫秒的字符串
	 */
	public static String timeStamp2Date(String seconds) {
		// The argument is parsed as milliseconds despite its name; non-numeric text throws
		// NumberFormatException.
		Long timestamp = Long.parseLong(seconds);
		String date = new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date(timestamp ));
		return date;
	}

	/** 
	 * 时间戳转换成日期格式字符串 (yy-MM-dd HH:mm)
	 * @param seconds 精确到毫秒的字符串
	 */
	public static String time2Date(String seconds) {
		Long timestamp = Long.parseLong(seconds);
		String date = new java.text.SimpleDateFormat("yy-MM-dd HH:mm").format(new java.util.Date(timestamp ));
		return date;
	}

	/** 
	 * 时间戳转换成日期格式字符串 (yyyy-MM-dd HH:mm)
	 * @param seconds 精确到毫秒的字符串
	 */
	public static String time2DateFormat(String seconds) {
		Long timestamp = Long.parseLong(seconds);
		String date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(timestamp ));

		return date;
	}
	/** 
	 * 时间戳转换成日期格式字符串 (yyyy-MM-dd HH:mm:ss)
	 * @param time 毫秒数
	 */
	public static String longTime2DateFormat(long time) {
		String date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(time));
		return date;
	}
	/**
	 * 获取当前系统时间 yyyy-MM-dd_HH:mm:ss
	 */
	public static String getNowTime() {
		return getNowTime("yyyy-MM-dd_HH:mm:ss");
	}

	/**
	 * 获取当前系统时间
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getNowTime(String format) {
		Date date = new Date();
		// A new formatter is built on each call and formats in the default time zone and locale.
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		String today = formatter.format(date);
		return today;
	}

	/**
	 * 按指定格式格式化时间
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getTime(Date date, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		String today = formatter.format(date);
		return today;
	}

	/**
	 * 获得now + day的日期
	 */
	public static String getDate(int day){
		Calendar calendar = Calendar.getInstance();
		// Negative day counts move back in time, and month and year roll over as needed.
		calendar.add(Calendar.DATE, day);
		return getTime(calendar.getTime(), "yyyy-MM-dd");
	}

	@SuppressLint("SimpleDateFormat") 
	public static String getDownloadPicName(){
		Date date = new Date();
		// Same fields as getNowTime's default pattern, but with hyphens in place of the colons in
		// the time part.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		String today = formatter.format(date);
		return today;
	}

	public static void main(String[] args) {
		Calendar calendar=Calendar.getInstance();
		calendar.set(2012, 02, 12, 01, 01, 01);
	}


	public static String getConstellation(long date){
		// Non-positive timestamps map straight to the first name in getAstro's list. Otherwise
		// month and day are parsed as integers from the zero-padded date text.
		return date <= 0 ? "魔羯" : getAstro(Integer.parseInt(getMonth(date)), Integer.parseInt(getDay(date)));
	}

	public static String getAstro(Integer month, Integer day) {
		// Holds thirteen two-character names in calendar order, with the first repeated at the end
		// so that late-December dates map back to it.
		String s = "魔羯水瓶双鱼白羊金牛双子巨蟹狮子处女天秤天蝎射手魔羯";
		// For each month, the first day that belongs to the next sign.
		Integer[] arr = {20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22};
		// Picks the name at offset month*2, or the previous name when the day is before that
		// month's cutoff. Month 3, day 25 gives arr[2]=21, no step back, start 6 and the fourth
		// name; month 3, day 10 gives start 4 and the third name.
		Integer start = month * 2 - (day < arr[month-1] ? 2 : 0);
		return s.substring(start, start + 2);
	}

	/**
	 * @param times 秒
	 */
	public static String getFormatTimes(int times) {
		StringBuffer timeStr = new StringBuffer();
		//计算 小时
		long hour = times/3600;
		if (hour < 10 && hour > 0) {
			timeStr.append("0").append(hour).append(":");
		}else if(hour>9) {
			timeStr.append(hour).append(":");
		}
		//计算分
		long min = (times - hour * 3600)/60;
		if (min < 10 && min > 0) {
			timeStr.append("0").append(min).append(":");
		}else if(min == 0) {
			timeStr.append("00:");
		}else if(min > 9) {
			timeStr.append(min).append(":");
		}
		//计算秒
		long second = times % 60;
		if (second < 10 ) {
			timeStr.append("0").append(second);
		}else if (second == 0 && second/60 != 0) {
			timeStr.append("00");
		}else if (second > 9) {
			timeStr.append(second);
		}
		return timeStr.toString();
	}

}
