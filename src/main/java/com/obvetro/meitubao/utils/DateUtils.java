/*
 * Static date and time helpers built on Calendar and SimpleDateFormat. Each call creates its own
 * formatter or calendar, so calls share no state. Most methods use the device's default time zone,
 * but getDateFormat and getCurrentMonth pin GMT+8, so results from the two groups can disagree
 * near midnight.
 */
package com.obvetro.meitubao.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期工具类
 */

public class DateUtils {
    public static long getHourDiff(long t, long uc) {
        // Integer division truncates toward zero: a 5,400,000 ms gap (1.5 hours) gives 1, and a uc
        // earlier than t gives a negative count.
        return (uc - t) / (60 * 60 * 1000);
    }

    public static long parseDateTime(String time) {
        // This stays 0 when parsing fails, so 0 also serves as the error value. The pattern has no
        // zone, so the text is read in the default time zone.
        long date1 = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale
                .getDefault());

        try {
            Date d = sdf.parse(time);
            date1 = d.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date1;
    }


    public static SimpleDateFormat getDateFormat(String pattern)
    {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        TimeZone tz = TimeZone.getTimeZone("GMT+08");
        sdf.setTimeZone(tz);
        return sdf;
    }

    /**
     * 取相差的整数年
     */
    public static int getYearDiff(long birthDate, long nowDate) throws ParseException {

        Calendar cal1 = Calendar.getInstance();

        cal1.setTimeInMillis(birthDate);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(nowDate);
        int year1 = cal1.get(Calendar.YEAR);
        int year2 = cal2.get(Calendar.YEAR);

        // Only the year fields are compared, so a December birthDate and a January nowDate one
        // calendar year later already give 1.
        return (year2 - year1);

    }

    public static String getCurrentDate()
    {
        Calendar c=Calendar.getInstance();

        // Calendar.MONTH is zero-based, which is why 1 is added. Month and day are not
        // zero-padded.
        return (c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DATE));
    }


    /**
     * 将字符串格式日期转化为毫秒时间戳
     * @throws ParseException
     */
    public static  long parseDate(String str) throws ParseException
    {
         // The text is parsed as midnight of that day in the default time zone. Unparseable text
         // throws ParseException to the caller.
         SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
         return sdf.parse(str).getTime();
    }

    public static String getTodayDate(){
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }


    /**
     * 获得两个日期之间相差的天数
     */
    public static int getDayDiff(long first, long current) {
        Date date1 = new Date(first);
        Date date2 = new Date(current);

        // 获得两个时间的毫秒时间差异
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);

        // Both instants are moved to midnight of their own local day, so only calendar days count,
        // not elapsed hours.
        cal1.set(Calendar.HOUR_OF_DAY, 0);
        cal1.set(Calendar.MINUTE, 0);
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);

        cal2.set(Calendar.HOUR_OF_DAY, 0);
        cal2.set(Calendar.MINUTE, 0);
        cal2.set(Calendar.SECOND, 0);
        cal2.set(Calendar.MILLISECOND, 0);

        long diff = Math.abs(cal2
                .getTimeInMillis()
                - cal1.getTimeInMillis());
        // Adding half a day before dividing rounds to the nearest whole day. A 23-hour or 25-hour
        // gap caused by a daylight-saving change still counts as one day: (23 + 12) / 24 = 1 and
        // (25 + 12) / 24 = 1. Math.abs drops the sign.
        long day = (diff + 12 * 60 * 60 * 1000) / (24 * 60 * 60 * 1000);
        return (int) day;
    }

    public static String getCurrentMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        return String.valueOf(calendar.get(Calendar.MONTH) + 1);
    }

    public static String getDateAfterDays(int dayAfter) {
        DateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        Date dt = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(dt);
        int day = c.get(Calendar.DATE);
        // The lenient Calendar rolls any overflow into the next month or year. Day 30 plus 5 in a
        // 31-day month becomes day 4 of the next month, and a negative dayAfter counts backward.
        c.set(Calendar.DATE, day + dayAfter);
        Date dt2 = null;
        try {
            dt2 = sdf.parse(sdf.format(c.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return sdf.format(dt2);
    }

    public static boolean isSameDay(long firstMillis, long secondMillis) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(firstMillis);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(secondMillis);

        // Year, month and day of month are compared in the default time zone, and the time of day
        // is ignored.
        if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
                && c1.get(Calendar.DATE) == c2.get(Calendar.DATE)) {
            return true;
        }
        return false;
    }


}
