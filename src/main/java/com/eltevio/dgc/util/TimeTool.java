/*
 * Formats epoch-millisecond times and Calendar or Date values as display strings, and shifts or
 * zeroes dates. The getFriedlyTimeStr variants compare a time with the current clock in whole
 * seconds. They return "刚刚", minutes-ago or hours-ago text, and otherwise fall back to an absolute
 * form from longToDateStr, longToStr or an inline month-day builder. simpleInt provides the
 * two-digit padding for the Date-based helpers, and results follow the device's default time zone.
 */
package com.eltevio.dgc.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeTool {

	/**
	 * Builds "yyyy-MM-dd HH:mm" by hand, prefixing a zero to each field below 10; month 3, day 5,
	 * hour 9 and minute 7 give "-03-05 09:07" after the year. The seconds and milliseconds read
	 * into ss and mi are not included.
	 */
	public static String getTimeString(Calendar c) {
		StringBuffer timeStr = new StringBuffer();
		int yyyy = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1.
		int mm = c.get(Calendar.MONTH) + 1;
		int dd = c.get(Calendar.DATE);
		int hh = c.get(Calendar.HOUR_OF_DAY);
		int MM = c.get(Calendar.MINUTE);
		int ss = c.get(Calendar.SECOND);
		int mi = c.get(Calendar.MILLISECOND);

		timeStr.append(yyyy);
		timeStr.append("-");
		if (mm < 10) {
			timeStr.append(0);
		}

		timeStr.append(mm);

		timeStr.append("-");
		if (dd < 10) {
			timeStr.append(0);
		}
		timeStr.append(dd);
		timeStr.append(" ");
		if (hh < 10) {
			timeStr.append(0);
		}
		timeStr.append(hh);

		timeStr.append(":");
		if (MM < 10) {
			timeStr.append(0);
		}
		timeStr.append(MM);

		return timeStr.toString();
	}

	/**
	 * Uses the same padding as getTimeString but stops after the day, giving "yyyy-MM-dd".
	 */
	public static String getDateString(Calendar c) {
		StringBuffer timeStr = new StringBuffer();
		int yyyy = c.get(Calendar.YEAR);
		int mm = c.get(Calendar.MONTH) + 1;
		int dd = c.get(Calendar.DATE);
		int hh = c.get(Calendar.HOUR_OF_DAY);
		int MM = c.get(Calendar.MINUTE);
		int ss = c.get(Calendar.SECOND);
		int mi = c.get(Calendar.MILLISECOND);

		timeStr.append(yyyy);
		timeStr.append("-");
		if (mm < 10) {
			timeStr.append(0);
		}

		timeStr.append(mm);

		timeStr.append("-");
		if (dd < 10) {
			timeStr.append(0);
		}
		timeStr.append(dd);
		return timeStr.toString();
	}

	public static String longToStr(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return getTimeString(c);
	}

	public static String longToDateStr(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return getDateString(c);
	}

	/**
	 * Both times are cut to whole seconds before subtracting. A time 90 minutes ago gives
	 * diffvalue 5400, diffmin 90 and diffhour 1, so the result is "1小时前"; at 24 hours or more only
	 * the date is shown. A future time gives a negative diffvalue, which is below 60 and so
	 * returns "刚刚".
	 */
	public static String getFriedlyTimeStr(long time) {

		Calendar c = Calendar.getInstance();

		long timestamp = c.getTimeInMillis() / 1000;

		long mytime = time;
		mytime = time / 1000;

		long diffvalue = timestamp - mytime;

		long diffmin = diffvalue / 60;

		long diffhour = diffmin / 60;

		long diffday = diffhour / 24;

		long diffmon = diffday / 30;

		long diffyear = diffday / 365;

		if (diffvalue < 60) {
			return "刚刚";
		} else if (diffmin < 60) {
			return diffmin + "分钟前";
		} else if (diffhour < 24) {

			return diffhour + "小时前";

		} else {

			return longToDateStr(time);
		}
	}

	/**
	 * After 24 hours the result is "MM-dd", with the two-digit year and "年" placed in front only
	 * when that year differs from the current year; a year ending in 09 shows as "09年" before the
	 * month.
	 */
	public static String getFriedlyTimeStr3(long time) {
		String result;
		Calendar c = Calendar.getInstance();

		long timestamp = c.getTimeInMillis() / 1000;

		long mytime = time;
		mytime = time / 1000;

		long diffvalue = timestamp - mytime;

		long diffmin = diffvalue / 60;

		long diffhour = diffmin / 60;

		long diffday = diffhour / 24;

		long diffmon = diffday / 30;

		long diffyear = diffday / 365;

		if (diffvalue < 60) {
			result = "刚刚";
		} else if (diffmin < 60) {
			result = diffmin + "分钟前";
		} else if (diffhour < 24) {
			result = diffhour + "小时前";
		} else {
			Calendar c0 = Calendar.getInstance();
			c0.setTimeInMillis(time);
			StringBuffer timeStr = new StringBuffer();
			int yyyy = c0.get(Calendar.YEAR);
			int mm = c0.get(Calendar.MONTH) + 1;
			int dd = c0.get(Calendar.DATE);
			int rYear = Calendar.getInstance().get(Calendar.YEAR);
			if (rYear != yyyy) {
				// The modulo keeps the last two digits, and the check below restores the leading
				// zero the modulo drops.
				yyyy = yyyy % 100;
				if (yyyy < 10) {
					timeStr.append(0);
				}
				timeStr.append(yyyy);
				timeStr.append("年");
			}

			if (mm < 10) {
				timeStr.append(0);
			}

			timeStr.append(mm);

			timeStr.append("-");
			if (dd < 10) {
				timeStr.append(0);
			}
			timeStr.append(dd);
			result = timeStr.toString();
		}
		return result;
	}

	/**
	 * Uses the same thresholds as getFriedlyTimeStr, but older times also show hour and minute via
	 * longToStr.
	 */
	public static String getFriedlyTimeStr2(long time) {

		Calendar c = Calendar.getInstance();

		long timestamp = c.getTimeInMillis() / 1000;

		long mytime = time;
		mytime = time / 1000;

		long diffvalue = timestamp - mytime;

		long diffmin = diffvalue / 60;

		long diffhour = diffmin / 60;

		long diffday = diffhour / 24;

		long diffmon = diffday / 30;

		long diffyear = diffday / 365;

		if (diffvalue < 60) {
			return "刚刚";
		} else if (diffmin < 60) {
			return diffmin + "分钟前";
		} else if (diffhour < 24) {

			return diffhour + "小时前";

		} else {

			return longToStr(time);
		}
	}

	/**
	 * A time of today shows as HH:mm, any other as its date.
	 */
	public static String getSimpleTimeStr2(long time) {
		Calendar c = Calendar.getInstance();
		Date now = c.getTime();
		c.setTimeInMillis(time);
		Date date = c.getTime();
		if (dateToInt(now) == dateToInt(date)) {
			return simpleInt(date.getHours()) + ":" + simpleInt(date.getMinutes());
		} else {
			return longToStr(time);
		}

	}

	public static String getSimpleTimeStr(long time) {
		Calendar c = Calendar.getInstance();
		Date now = c.getTime();
		c.setTimeInMillis(time);
		Date date = c.getTime();
		// The same-day test compares the yyyyMMdd keys of now and the given time, so any time
		// since midnight counts as today, however many hours ago it was.
		if (dateToInt(now) == dateToInt(date)) {
			return simpleInt(date.getHours()) + ":" + simpleInt(date.getMinutes());
		} else {
			return longToStr(time);
		}

	}

	/**
	 * Packs a Date into a yyyyMMdd integer so that two times on the same calendar day compare
	 * equal; year 2021, month index 2 and day 5 give 20210305. getYear counts from 1900 and
	 * getMonth is zero-based, hence the additions. Null maps to 0.
	 */
	public static int dateToInt(Date date) {
		return date == null
				? 0
				: (date.getYear() + 1900) * 10000 + (date.getMonth() + 1) * 100 + date.getDate();
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm"; on any exception the stack trace is printed and null is returned.
	 */
	public static final Date strToDate(String strTime) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = null;

		try {

			date = formatter.parse(strTime);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return date;

	}

	public static final String dateToOnlyTimeStr(Date date) {
		return simpleInt(date.getHours()) + ":" + simpleInt(date.getMinutes());
	}

	/**
	 * A null date or any exception gives the all-zero placeholder "0000-00-00 00:00", whose date
	 * part matches date2Str's null form.
	 */
	public static final String dateToTimeStr(Date date) {
		String strTime = "";
		try {
			if (date == null) {
				strTime = "0000-00-00 00:00";
			} else {
				strTime = date2Str(date) + " " + simpleInt(date.getHours()) + ":"
						+ simpleInt(date.getMinutes());
			}

		} catch (Exception e) {
			strTime = "0000-00-00 00:00";
			e.printStackTrace();
		}

		return strTime;
	}

	/**
	 * Setting DATE out of range relies on Calendar being lenient by default, so months and years
	 * roll over; day 3 minus 5 lands near the end of the previous month. getDateAfter works the
	 * same way.
	 */
	public static Date getDateBefore(Date d, int day) {
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		now.set(Calendar.DATE, now.get(Calendar.DATE) - day);
		return now.getTime();
	}

	public static Date getDateAfter(Date d, int day) {
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		now.set(Calendar.DATE, now.get(Calendar.DATE) + day);
		return now.getTime();
	}

	/**
	 * Months that pass 11 roll into the next year. A day past the end of the new month, such as
	 * the 31st moved into a 30-day month, spills into the month after it.
	 */
	public static Date getDateAfterMonth(Date d, int iMonth) {
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		now.set(Calendar.MONTH, now.get(Calendar.MONTH) + iMonth);
		return now.getTime();
	}

	public static Date getDateAfterYear(Date d, int iYear) {
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		now.set(Calendar.YEAR, now.get(Calendar.YEAR) + iYear);
		return now.getTime();
	}

	public static final String simpleInt(int iValue) {
		return iValue < 10 ? "0" + iValue : "" + iValue;
	}

	public static final String date2Str(Date date) {
		return date == null
				? "0000-00-00"
				: (date.getYear() + 1900) + "-" + simpleInt(date.getMonth() + 1) + "-"
						+ simpleInt(date.getDate());
	}

	/**
	 * Today's date as yyyy-MM-dd, in the same format as date2Str.
	 */
	public static final String nowDate() {
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		Date date = cal.getTime();
		return (date.getYear() + 1900) + "-" + simpleInt(date.getMonth() + 1) + "-"
				+ simpleInt(date.getDate());
	}

	public static final String nowTime() {
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		Date date = cal.getTime();
		return (date.getYear() + 1900) + "-" + simpleInt(date.getMonth() + 1) + "-"
				+ simpleInt(date.getDate()) + " " + simpleInt(date.getHours()) + ":"
				+ simpleInt(date.getMinutes());
	}

	/**
	 * With Monday as first day, setting DAY_OF_WEEK to MONDAY moves to the Monday of the current
	 * week, so on a Sunday it goes back six days rather than forward one.
	 */
	public static final String weekFirstDate() {
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);// 设置日期是这一周的第一天;
		Date date = cal.getTime();
		return (date.getYear() + 1900) + "-" + simpleInt(date.getMonth() + 1) + "-"
				+ simpleInt(date.getDate());
	}

	/**
	 * i is a Calendar.DAY_OF_WEEK constant (SUNDAY = 1 to SATURDAY = 7), resolved within the
	 * current week starting Monday.
	 */
	public static final String weekDate(int i) {
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.set(Calendar.DAY_OF_WEEK, i);
		Date date = cal.getTime();
		return (date.getYear() + 1900) + "-" + simpleInt(date.getMonth() + 1) + "-"
				+ simpleInt(date.getDate());
	}

	public static final String getNowTime() {
		Calendar cal = Calendar.getInstance();
		Date date = cal.getTime();
		return simpleInt(date.getHours()) + ":" + simpleInt(date.getMinutes());
	}

	/**
	 * 得到昨天零点
	 */
	public static Calendar getYesterday() {
		// HOUR is the 12-hour field, so midnight is reached by setting it to 0 together with AM_PM
		// 0 (AM); the milliseconds keep their current value. On the 1st of a month, subtracting a
		// day rolls back to the previous month.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DATE, cal.get(Calendar.DATE) - 1);
		cal.set(Calendar.HOUR, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.AM_PM, 0);
		return cal;
	}

	public static Calendar getToday() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.AM_PM, 0);
		return cal;
	}

	/**
	 * Combines weekFirstDate's move to Monday with getToday's reset to midnight.
	 */
	public static Calendar getMonday() {
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);// 设置日期是这一周的第一天;
		cal.set(Calendar.HOUR, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.AM_PM, 0);
		return cal;
	}

}
