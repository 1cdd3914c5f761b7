/*
 * Converts between millisecond timestamps, date strings and readable durations. Each parse or
 * format call builds a new SimpleDateFormat that uses the device's default locale and time zone.
 * The getDifference family subtracts the current time from a start time and splits the gap with
 * the integer get* helpers, which truncate toward zero. Resource strings supply the unit labels.
 */
package com.fenrevel.core.util;

import android.content.Context;

import com.fenrevel.core.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class XBTimeUtil {
    /**
     * 获取作业倒计时显示
     *
     * @param time
     * @return
     */
    public static String toExamTime(long time) {
        long sec = time / 1000;
        // Hours are dropped and nothing is zero-padded. For 3,725,000 ms, sec is 3725, min is 3725
        // % 3600 / 60 = 2 and second is 5, so the result is "2:5".
        long min = sec % 3600 / 60;
        long second = sec % 60;
        return String.valueOf(min + ":" + second);
    }

    /**
     * 将指定时间的字符串日期转换成毫秒数
     *
     * @param date 字符串日期 格式 yyyy-MM-dd HH:mm:ss
     * @return 返回对应毫秒数
     */
    public static long toDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A string that does not match the pattern leaves ret at 0, the epoch, and does not throw.
        long ret = 0;
        try {
            ret = sdf.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String getDate(String time) {
        long millis = XBStringUtil.toLong(time);
        // The string is read as epoch milliseconds and shown with month and day only.
        SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return formatter.format(calendar.getTime());
    }

    public static String getDate(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return formatter.format(calendar.getTime());
    }

    public static String DEFAULTFORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String getCurDateTime() {
        return getCurDateTime(DEFAULTFORMAT);
    }

    public static String getCurDateTime(String pattern) {
        Calendar now = Calendar.getInstance();
        return formatCalendar(now, pattern);
    }

    public static String formatCalendar(Calendar calendar) {
        return formatCalendar(calendar, DEFAULTFORMAT);
    }

    public static String formatCalendar(Calendar calendar, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(calendar.getTime());
    }


    public static String getDifference(Context context, long timeCurMs, long timeStartMs) {
        // The period is positive when the start lies ahead of the current time. A past start gives
        // a negative period, and every part derived from it is negative.
        long period = timeStartMs - timeCurMs;
        return getDifference(context, period);
    }

    public static String getDifferenceMinute(long timeCurMs, long timeStartMs) {
        long period = timeStartMs - timeCurMs;
        return getDifferenceMinute(period);
    }

    private static String getDifferenceMinute(long period) {
        int minute = getMinute(period);
        // Minutes are not capped at 60, so a two-hour gap gives "120分0秒".
        int second = getSecond(period - minute * 60L * 1000);
        return minute + "分" + second + "秒";
    }

    private static String getDifference(Context context, long period) {
        String timeStr;
        int hour = getHour(period);
        // Example: a period of 7,265,000 ms gives hour 2, then 65,000 ms remains, which gives
        // minute 1, then 5,000 ms remains, which gives second 5.
        int minute = getMinute(period - (hour) * 60L * 60 * 1000);
        int second = getSecond(period - (hour) * 60L * 60 * 1000 - (minute) * 60L * 1000);
        // Above 24 hours the result is in days rounded up, so 49 hours gives 49/24+1 = 3. Exactly
        // 24 hours falls through to the hour branch.
        if (hour > 24) {
            timeStr = String.valueOf(hour / 24 + 1) + context.getString(R.string.day);
        } else if (hour >= 1) {
            timeStr = hour + context.getString(R.string.hour);
        } else {
            // Below one hour, up to 5:59 is shown in seconds (5 minutes 30 seconds gives 330), and
            // longer gaps are shown in whole minutes.
            if (minute <= 5) {
                timeStr = (minute * 60 + second) + context.getString(R.string.seconds);
            } else {
                timeStr = minute + context.getString(R.string.minutes);
            }
        }
        return timeStr;
    }


    /**
     * Units have fixed lengths: a year is 365 days and a month is 30 days, with no calendar
     * lookup.
     */
    private static final long yearLevelValue = 365L * 24L * 60L * 60L * 1000L;

    public static int getYear(long period) {
        return (int) (period / yearLevelValue);
    }

    private static final long monthLevelValue = 30L * 24L * 60L * 60L * 1000L;

    public static int getMonth(long period) {
        return (int) (period / monthLevelValue);
    }

    private static final long dayLevelValue = 24L * 60L * 60L * 1000L;

    public static int getDay(long period) {
        return (int) (period / dayLevelValue);
    }

    private static final long hourLevelValue = 60L * 60L * 1000L;

    public static int getHour(long period) {
        return (int) (period / hourLevelValue);
    }

    private static final long minuteLevelValue = 60L * 1000L;

    public static int getMinute(long period) {
        return (int) (period / minuteLevelValue);
    }

    private static final long secondLevelValue = 1000L;

    public static int getSecond(long period) {
        return (int) (period / secondLevelValue);
    }

}
