/*
 * Turns timestamps into display text whose unit labels come from string resources looked up by
 * name through ResouceIdUtils. getFriedlyTimeStr gives relative text for anything under a day and
 * otherwise falls back to longToDateStr, which feeds getDateString; getActivityTimeStr parses a
 * formatted date-time string and builds the same month and day layout plus the time of day. The
 * year is prefixed as two digits only when it differs from the current year.
 */
package com.ixmerel.tools.utils;

import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    /**
     * 获取友好的时间描述
     */
    public static String getFriedlyTimeStr(Context context, long mTime) {
        Calendar calendar = Calendar.getInstance();
        // Both times are reduced to whole seconds before subtracting; a delta of 150 seconds gives
        // minute 2 and the minute-ago branch, while 7300 seconds gives hour 2 and the hour-ago
        // branch.
        long calMilli = calendar.getTimeInMillis() / 1000;
        long mMilli = mTime / 1000;
        long delta = calMilli - mMilli;
        long minute = delta / 60;
        long hour = minute / 60;
        String timeStr;
        // Timestamps in the future give a negative delta and also land in this first branch.
        if (delta < 60) {
            timeStr = context.getString(ResouceIdUtils.getStringId(context, "w_time_current"));
        } else if (minute < 60) {

            timeStr = minute + context.getString(ResouceIdUtils.getStringId(context, "w_time_minute_ago"));
        } else if (hour < 24) {
            timeStr = hour + context.getString(ResouceIdUtils.getStringId(context, "w_time_hour_ago"));
        } else {
            timeStr = longToDateStr(context, mTime);
        }
        return timeStr;
    }

    /**
     * 转换活动时间字符串，解析失败时原样返回
     */
    public static String getActivityTimeStr(Context context, String time) {
        String timeStr = "";
        try {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (!TextUtils.isEmpty(time)
                    && !time.equals("")) {
                // The raw input is stored before parsing, so a ParseException leaves it as the
                // return value, while empty or null input returns an empty string.
                timeStr = time;
                Date da = sf.parse(time);
                Calendar nowCld = Calendar.getInstance();
                Calendar cld = Calendar.getInstance();
                StringBuilder timeBuffer = new StringBuilder();

                cld.setTime(da);
                int year = cld.get(Calendar.YEAR);
                // Calendar months are zero-based, hence the +1.
                int month = cld.get(Calendar.MONTH) + 1;
                int day = cld.get(Calendar.DATE);
                int hour = cld.get(Calendar.HOUR_OF_DAY);
                int minute = cld.get(Calendar.MINUTE);

                // 年份不同
                if (nowCld.get(Calendar.YEAR) != year) {
                    // year % 100 keeps the last two digits and single digits get a leading zero,
                    // so a year ending in 05 gives 5, written as 05.
                    int yearFlag = year % 100;
                    if (yearFlag < 10) {
                        timeBuffer.append(0);
                    }
                    timeBuffer.append(yearFlag);
                    timeBuffer.append(context
                            .getString(ResouceIdUtils.getStringId(context, "w_time_year")));
                }

                if (month < 10) {
                    timeBuffer.append(0);
                }
                timeBuffer.append(month);
                timeBuffer.append(context
                        .getString(ResouceIdUtils.getStringId(context, "w_time_month")));
                if (day < 10) {
                    timeBuffer.append(0);
                }
                timeBuffer.append(day);
                timeBuffer.append(context
                        .getString(ResouceIdUtils.getStringId(context, "w_time_day")));

                // Time of day is added unless it is exactly midnight; 00:00 shows the date only.
                if (hour != 0 || minute != 0) {
                    // For hour 9 and minute 7 this appends a space followed by 09:07.
                    timeBuffer.append(" ");
                    if (hour < 10) {
                        timeBuffer.append(0);
                    }
                    timeBuffer.append(hour);
                    timeBuffer.append(":");
                    if (minute < 10) {
                        timeBuffer.append(0);
                    }
                    timeBuffer.append(minute);
                }

                timeStr = timeBuffer.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeStr;
    }

    public static String longToDateStr(Context context, long time) {
        Calendar createdAtCal = Calendar.getInstance();
        // The millisecond value is read as a calendar in the default time zone.
        createdAtCal.setTimeInMillis(time);
        return getDateString(context, createdAtCal);
    }

    public static String getDateString(Context context, Calendar createdAtCal) {
        // Builds the same optional year, month and day layout as getActivityTimeStr, without the
        // time of day.
        StringBuffer time = new StringBuffer();
        int year = createdAtCal.get(Calendar.YEAR);
        int month = createdAtCal.get(Calendar.MONTH) + 1;
        int day = createdAtCal.get(Calendar.DATE);
        Calendar nowCld = Calendar.getInstance();
        if (nowCld.get(Calendar.YEAR) != year) {
            int yearFlag = year % 100;
            if (yearFlag < 10) {
                time.append(0);
            }
            time.append(yearFlag);
            time.append(context
                    .getString(ResouceIdUtils
                            .getStringId(context, "w_time_year")));
        }
        if (month < 10) {
            time.append(0);
        }
        time.append(month);
        time.append(context
                .getString(ResouceIdUtils
                        .getStringId(context, "w_time_month")));
        if (day < 10) {
            time.append(0);
        }
        time.append(day);
        time.append(context
                .getString(ResouceIdUtils.getStringId(context,
                        "w_time_day")));

        return time.toString();
    }

}
