/*
 * Turns epoch milliseconds, Calendar and Date values into zero-padded text in the default time
 * zone, builds relative labels that switch to dates after a day, and shifts dates by days, months
 * or years. Text comes either from Calendar fields through getTimeString and getDateString, which
 * longToStr and longToDateStr reuse, or from the Date getters padded by simpleInt. Relative labels
 * compare the input with the current clock in whole seconds. Date shifts rely on Calendar's
 * lenient rollover, and the week helpers set Monday as first day before picking a weekday.
 */
package selnotia.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeTool
{

    public static String getTimeString(Calendar c)
    {
        StringBuffer timeStr = new StringBuffer();
        int yyyy = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the + 1.
        int mm = c.get(Calendar.MONTH) + 1;
        int dd = c.get(Calendar.DATE);
        int hh = c.get(Calendar.HOUR_OF_DAY);
        int MM = c.get(Calendar.MINUTE);
        int ss = c.get(Calendar.SECOND);
        int S = c.get(Calendar.MILLISECOND);

        timeStr.append(yyyy);
        timeStr.append("-");
        // Single-digit month, day, hour and minute get a leading 0, so month 3 prints as 03; the
        // year is not padded and hours are 24-hour.
        if (mm < 10)
            timeStr.append(0);
        timeStr.append(mm);
        timeStr.append("-");
        if (dd < 10)
            timeStr.append(0);
        timeStr.append(dd);

        timeStr.append(" ");
        if (hh < 10)
            timeStr.append(0);
        timeStr.append(hh);
        timeStr.append(":");
        if (MM < 10)
            timeStr.append(0);
        timeStr.append(MM);
        return timeStr.toString();
    }

    public static String getDateString(Calendar c)
    {
        StringBuffer timeStr = new StringBuffer();
        int yyyy = c.get(Calendar.YEAR);
        int mm = c.get(Calendar.MONTH) + 1;
        int dd = c.get(Calendar.DATE);
        int hh = c.get(Calendar.HOUR_OF_DAY);
        int MM = c.get(Calendar.MINUTE);
        int ss = c.get(Calendar.SECOND);
        int S = c.get(Calendar.MILLISECOND);

        // Same padding as getTimeString, but the text stops after the day, giving yyyy-MM-dd.
        timeStr.append(yyyy);
        timeStr.append("-");
        if (mm < 10)
            timeStr.append(0);
        timeStr.append(mm);
        timeStr.append("-");
        if (dd < 10)
            timeStr.append(0);
        timeStr.append(dd);

        return timeStr.toString();
    }

    public static String longToStr(long time)
    {
        Calendar c = Calendar.getInstance();
        // time is epoch milliseconds, read in the default time zone.
        c.setTimeInMillis(time);
        return getTimeString(c);
    }

    public static String longToDateStr(long time)
    {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return getDateString(c);
    }

    public static String getFriedlyTimeStr(long time)
    {
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis() / 1000;
        long tmp = time;
        // Both times are cut to whole seconds before subtracting; tmp keeps the original millis
        // for the date fallback.
        time = time / 1000;

        long diff = now - time;
        long minutes = diff / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        long months = days / 30;
        long years = days / 365;

        // A time 90 minutes old gives diff 5400, minutes 90, hours 1, so "1小时前"; a future time has
        // a negative diff and gives "刚刚"; 24 hours or more falls back to yyyy-MM-dd.
        return diff < 60 ? "刚刚" : minutes < 60 ? (minutes + "分钟前") : hours < 24 ? (hours + "小时前") : longToDateStr(tmp);
    }

    public static String getFriedlyTimeStr3(long time)
    {
        String result;
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis() / 1000;
        long tmp = time;
        time = time / 1000;

        long diff = now - time;
        long minutes = diff / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        long months = days / 30;
        long years = days / 365;

        if (diff < 60) {
            result = "刚刚";
        } else if (minutes < 60) {
            result = (minutes + "分钟前");
        } else if (hours < 24) {
            result = (hours + "小时前");
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(tmp);
            StringBuffer timeStr = new StringBuffer();
            int yyyy = cal.get(Calendar.YEAR);
            int mm = cal.get(Calendar.MONTH) + 1;
            int dd = cal.get(Calendar.DATE);

            // The year prefix appears only when the year differs from the current one; yyyy % 100
            // is padded, so a year ending in 05 prints "05年" before MM-dd.
            if (Calendar.getInstance().get(Calendar.YEAR) != yyyy) {
                yyyy %= 100;
                if (yyyy < 10)
                    timeStr.append(0);
                timeStr.append(yyyy);

                timeStr.append("年");
            }

            if (mm < 10)
                timeStr.append(0);
            timeStr.append(mm);
            timeStr.append("-");
            if (dd < 10)
                timeStr.append(0);
            timeStr.append(dd);
            result = timeStr.toString();
        }

        return result;
    }

    public static String getFriedlyTimeStr2(long time)
    {
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis() / 1000;
        long tmp = time;
        time = time / 1000;

        long diff = now - time;
        long minutes = diff / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        long months = days / 30;
        long years = days / 365;

        // Same steps as getFriedlyTimeStr, but older times show the full yyyy-MM-dd HH:mm.
        return diff < 60 ? "刚刚" : minutes < 60 ? (minutes + "分钟前") : hours < 24 ? (hours + "小时前") : longToStr(tmp);
    }

    public static String getSimpleTimeStr2(long time)
    {
        Calendar c = Calendar.getInstance();

        // now is taken before c is moved to time, since both come from the same Calendar.
        Date now = c.getTime();
        c.setTimeInMillis(time);
        Date date = c.getTime();
        // A time of today prints just HH:mm.
        return dateToInt(now) == dateToInt(date) ? (simpleInt(date.getHours()) + ":" + simpleInt(date.getMinutes())) : (longToStr(time));
    }

    public static String getSimpleTimeStr(long time)
    {
        Calendar c = Calendar.getInstance();

        Date now = c.getTime();
        c.setTimeInMillis(time);
        Date date = c.getTime();
        // Other days print yyyy-MM-dd from longToDateStr followed by the padded hour and minute.
        return dateToInt(now) == dateToInt(date) ? (simpleInt(date.getHours()) + ":" + simpleInt(date.getMinutes())) : (longToDateStr(time) + " " + simpleInt(date.getHours()) + ":" + simpleInt(date.getMinutes()));
    }

    public static int dateToInt(Date date)
    {
        // Packs a date as year*10000 + month*100 + day, so two times on the same local day give
        // equal numbers: month 3, day 7 of year Y gives Y*10000 + 307; null gives 0.
        return date == null ? 0 : ((date.getYear() + 1900) * 10000 + (date.getMonth() + 1) * 100 + date.getDate());
    }

    public static final Date strToDate(String strTime)
    {
        Date date;
        // Expects yyyy-MM-dd HH:mm in the default zone; a parse failure prints the stack trace and
        // returns null.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            date = formatter.parse(strTime);
        } catch (Exception e) {
            e.printStackTrace();
            date = null;
        }
        return date;
    }

    public static final String dateToOnlyTimeStr(Date date)
    {
        // date must not be null; the hour comes from Date.getHours in 24-hour form.
        return simpleInt(date.getHours()) + ":" + simpleInt(date.getMinutes());
    }

    public static final String dateToTimeStr(Date date)
    {
        String result;
        try {
            // A null date, or any exception while formatting, yields the placeholder 0000-00-00
            // 00:00.
            result = date == null ? "0000-00-00 00:00" : (date2Str(date) + " " + simpleInt(date.getHours()) + ":" + simpleInt(date.getMinutes()));
        } catch (Exception e) {
            e.printStackTrace();
            result = "0000-00-00 00:00";
        }
        return result;

    }

    /**
     * 获取几天前的Date
     */
    public static Date getDateBefore(Date d, int day)
    {
        Calendar now = Calendar.getInstance();
        now.setTime(d);
        // An out-of-range DATE relies on lenient rollover: day 1 minus 1 lands on the last day of
        // the previous month, and a negative day moves forward.
        now.set(Calendar.DATE, now.get(Calendar.DATE) - day);
        return now.getTime();
    }

    public static Date getDateAfter(Date d, int day)
    {
        Calendar now = Calendar.getInstance();
        now.setTime(d);
        // Same rollover as getDateBefore, in the other direction.
        now.set(Calendar.DATE, now.get(Calendar.DATE) + day);
        return now.getTime();
    }

    public static Date getDateAfterMonth(Date d, int iMonth)
    {
        Calendar now = Calendar.getInstance();
        now.setTime(d);
        // The day of month is kept, so day 31 moved into a 30-day month rolls over to day 1 of the
        // month after; months past December carry into the next year.
        now.set(Calendar.MONTH, now.get(Calendar.MONTH) + iMonth);
        return now.getTime();
    }

    public static Date getDateAfterYear(Date d, int iYear)
    {
        Calendar now = Calendar.getInstance();
        now.setTime(d);
        // Day 29 of February moved to a non-leap year rolls over to the first day of March.
        now.set(Calendar.YEAR, now.get(Calendar.YEAR) + iYear);
        return now.getTime();
    }

    public static final String simpleInt(int iValue)
    {
        // Only values below 10 get a leading 0: 7 gives 07, 12 stays 12.
        return iValue < 10 ? ("0" + iValue) : ("" + iValue);
    }

    /**
     * 获取Date的yyyy-MM-dd
     */
    public static final String date2Str(Date date)
    {
        // Null gives 0000-00-00; Date years count from 1900 and months from 0, hence the offsets.
        return date == null ? "0000-00-00" : (date.getYear() + 1900) + "-" + simpleInt(date.getMonth() + 1) + "-" + simpleInt(date.getDate());
    }

    /**
     * 获取当前的日期的yyyy-MM-dd
     */
    public static final String nowDate()
    {
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        Date date = cal.getTime();

        return (date.getYear() + 1900) + "-" + simpleInt(date.getMonth() + 1) + "-" + simpleInt(date.getDate());
    }

    /**
     * 获取当前的时间的yyyy-MM-dd HH:mm
     */
    public static final String nowTime()
    {
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        Date date = cal.getTime();

        return (date.getYear() + 1900) + "-" + simpleInt(date.getMonth() + 1) + "-" + simpleInt(date.getDate()) + " " + simpleInt(date.getHours()) + ":" + simpleInt(date.getMinutes());
    }

    /**
     * 获取本周第一天的日期yyyy-MM-dd
     */
    public static final String weekFirstDate()
    {
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        // setFirstDayOfWeek must come first: with a week that starts on Monday, setting
        // DAY_OF_WEEK on a Sunday goes back six days to that week's Monday instead of forward.
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        Date date = cal.getTime();

        return (date.getYear() + 1900) + "-" + simpleInt(date.getMonth() + 1) + "-" + simpleInt(date.getDate());
    }

    /**
     * 获取本周中星期i(Calendar.DAY_OF_WEEK的值)的日期yyyy-MM-dd
     */
    public static final String weekDate(int i)
    {
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        // i takes Calendar.DAY_OF_WEEK values; because the week starts on Monday, Calendar.SUNDAY
        // gives the Sunday that ends the current week.
        cal.set(Calendar.DAY_OF_WEEK, i);
        Date date = cal.getTime();

        return (date.getYear() + 1900) + "-" + simpleInt(date.getMonth() + 1) + "-" + simpleInt(date.getDate());
    }

    /**
     * 获取当前时间的HH:mm
     */
    public static final String getNowTime()
    {
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();

        return simpleInt(date.getHours()) + ":" + simpleInt(date.getMinutes());
    }

    public static Calendar getYesterday()
    {
        Calendar cal = Calendar.getInstance();
        // Lenient rollover makes day 1 minus 1 the last day of the previous month.
        cal.set(Calendar.DATE, cal.get(Calendar.DATE) - 1);
        // HOUR is the 12-hour field, so AM_PM is also set to 0 to land on midnight rather than
        // noon; the millisecond field keeps its current value.
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.AM_PM, 0);
        return cal;
    }

    public static Calendar getToday()
    {
        Calendar cal = Calendar.getInstance();
        // Same midnight reset as getYesterday, without moving the day.
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.AM_PM, 0);
        return cal;
    }

    public static Calendar getMonday()
    {
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        // Monday of the current Monday-start week, reset to midnight as in getToday.
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.AM_PM, 0);
        return cal;
    }
}
