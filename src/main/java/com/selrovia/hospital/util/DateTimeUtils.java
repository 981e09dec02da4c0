/*
 * Converts between date strings, Date, Calendar and millisecond values, and reads single calendar
 * fields. Each call creates its own SimpleDateFormat or Calendar, both of which use the device's
 * default time zone, so field values and formatted text are in local time. Parsing helpers differ
 * in how they fail: some catch the ParseException and return "", 0 or null, while others declare
 * it and let it propagate. stringToLong is built from stringToDate and dateToLong, and CheckTime
 * and TransTime both go through stringToLong.
 */
package com.selrovia.hospital.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * About Date and Time
 */

public class DateTimeUtils {

    public static String dateTimeString2String(String time, String format) {
        // Stays "" for empty input and for any failure, including a null time, because the
        // NullPointerException is caught by the general handler.
        String outputTime = "";
        try {
            if (time.length() <= 0) {
                return outputTime;
            }
            SimpleDateFormat formatter;
            // The input pattern is chosen by length: a 10-character date-only string uses
            // yyyy-MM-dd, and a 19-character one uses the full pattern. A string of 12 or more
            // characters without a time part fails to parse and yields "".
            if (time.length() < 12) {
                formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            } else {
                formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            }
            //长度不小于12时格式为yyyy-MM-dd HH:mm:ss

            Date last = formatter.parse(time);

            SimpleDateFormat mFormat = new SimpleDateFormat(format, Locale.getDefault());

            outputTime = mFormat.format(last);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputTime;
    }
    /**
     * Public, static and not final. Reassigning it changes what getCurDateTime(),
     * formatCalendar(Calendar), formatDate(Date) and parseString(String) use.
     */
    public static String DEFAULTFORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String formatToDate(Date time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(time);
    }

    public static String formatToString(Date time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(time);
    }

    public static String formatYMDHMToString(Date time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return simpleDateFormat.format(time);
    }

    /**
     * "HH:mm:ss" to long
     *
     * @return
     */
    public static long getHmTime(String str) {

        // Expects exactly three colon-separated integers. Fewer parts throw
        // ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException. Example:
        // "01:02:03" gives 3,600,000 + 120,000 + 3,000 = 3,723,000.
        String[] split = str.split(":");
        long hour = Long.parseLong(split[0]) * 60 * 60 * 1000;
        long min = Long.parseLong(split[1]) * 60 * 1000;
        long sec = Long.parseLong(split[2]) * 1000;

        return hour + min + sec;
    }

    /**
     * 获取时间毫秒值 时分秒
     *
     * @return
     */
    public static long getHmTime() {

        // Current local time as milliseconds since midnight, to the second. The largest value,
        // 86,399,000, fits in an int.
        int hour = getHour() * 60 * 60 * 1000;
        int min = getMinute() * 60 * 1000;
        int sec = getSecond() * 1000;

        return hour + min + sec;
    }

    /**
     * 格式化时间，默认格式为yyyy-MM-dd HH:mm:ss
     *
     * @param time 毫秒
     * @return
     */
    public static String formatToDate(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return simpleDateFormat.format(new Date(time));
    }

    /**
     * 格式化时间
     *
     * @param time 毫秒
     * @return
     */
    public static String formatToDate(long time, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return simpleDateFormat.format(new Date(time));
    }


    /**
     * 格式化时间，默认格式为yyyy/MM/dd
     *
     * @param time 毫秒
     * @return
     */
    public static String formatWithDate(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        return simpleDateFormat.format(new Date(time));
    }

    /**
     * 格式化时间，默认格式为yyyy-MM-dd
     *
     * @param time 毫秒
     * @return
     */
    public static String formatbutDate(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return simpleDateFormat.format(new Date(time));
    }

    /**
     * 格式化时间，默认格式为MM-dd
     *
     * @param time 毫秒
     * @return
     */
    public static String formatDate(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());
        return simpleDateFormat.format(new Date(time));
    }

    /**
     * 格式化时间，默认格式为HH:mm
     *
     * @param time 毫秒
     * @return
     */
    public static String formatTime(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return simpleDateFormat.format(new Date(time));
    }

    /**
     * 根据设定的时间获取年份
     *
     * @param time 毫秒
     * @return
     */
    public static int getYear(long time) {
        Calendar instance = Calendar.getInstance();
        instance.setTime(new Date(time));
        return instance.get(Calendar.YEAR);
    }

    /**
     * 获取当前年份
     *
     * @return
     */
    public static int getYear() {
        Calendar instance = Calendar.getInstance();
        instance.setTime(new Date());
        return instance.get(Calendar.YEAR);
    }

    /**
     * 根据设定的时间获取月份
     *
     * @param time 毫秒
     * @return
     */
    public static int getMonth(long time) {
        Calendar instance = Calendar.getInstance();
        instance.setTime(new Date(time));
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12.
        return instance.get(Calendar.MONTH) + 1;
    }

    /**
     * 获取当前月份
     *
     * @return
     */
    public static int getMonth() {
        Calendar instance = Calendar.getInstance();
        instance.setTime(new Date());
        return instance.get(Calendar.MONTH) + 1;
    }

    /**
     * 根据设定的时间获取星期
     *
     * @param time 毫秒
     * @return
     */
    public static int getWeek(long time) {
        Calendar instance = Calendar.getInstance();
        instance.setTime(new Date(time));
        // Calendar numbering runs from 1 for Sunday to 7 for Saturday.
        return instance.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * 根据设定的时间获取日
     *
     * @param time 毫秒
     * @return
     */
    public static int getDay(long time) {
        Calendar instance = Calendar.getInstance();
        instance.setTime(new Date(time));
        return instance.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 获取当前日
     *
     * @return
     */
    public static int getDay() {
        Calendar instance = Calendar.getInstance();
        instance.setTime(new Date());
        return instance.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 根据设定的时间获取小时
     *
     * @param time 毫秒
     * @return
     */
    public static int getHour(long time) {
        Calendar instance = Calendar.getInstance();
        instance.setTime(new Date(time));
        return instance.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * 获取当前时间的小时，24小时制
     *
     * @return
     */
    public static int getHour() {
        Calendar instance = Calendar.getInstance();
        instance.setTime(new Date());
        return instance.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * 根据设定的时间获取分钟
     *
     * @param time 毫秒
     * @return
     */
    public static int getMinute(long time) {
        Calendar instance = Calendar.getInstance();
        instance.setTime(new Date(time));
        return instance.get(Calendar.MINUTE);
    }

    /**
     * 获取当前时间的分钟
     *
     * @return
     */
    public static int getMinute() {
        Calendar instance = Calendar.getInstance();
        instance.setTime(new Date());
        return instance.get(Calendar.MINUTE);
    }

    /**
     * 根据设定的时间获取秒
     *
     * @param time 毫秒
     * @return
     */
    public static int getSecond(long time) {
        Calendar instance = Calendar.getInstance();
        instance.setTime(new Date(time));
        return instance.get(Calendar.SECOND);
    }

    /**
     * 获取当前时间的秒
     *
     * @return
     */
    public static int getSecond() {
        Calendar instance = Calendar.getInstance();
        instance.setTime(new Date());
        return instance.get(Calendar.SECOND);
    }

    /**
     * 获取当前时间的时分毫秒
     *
     * @return
     */
    public static long getHourAndMinute() {
        // Seconds are left out. The sum is computed in int and then widened to long.
        return getHour() * 60 * 60 * 1000 + getMinute() * 60 * 1000;
    }

    /**
     * 获取时间的时分毫秒
     *
     * @return
     */
    public static long getHourAndMinute(long time) {
        return getHour(time) * 60 * 60 * 1000 + getMinute(time) * 60 * 1000;
    }


    /**
     * 将分钟数格式化为 xxHxxM
     *
     * @return
     */
    public static String formatUnit(long num) {

        StringBuilder time = new StringBuilder();
        // num is a count of minutes. 125 gives "02H05M" and 600 gives "10H00M". Hours are not
        // capped at 24, so 1500 gives "25H00M".
        time.append(((num / 60) >= 10) ? (num / 60) : "0" + (num / 60));
        time.append("H");
        time.append(((num % 60) >= 10) ? (num % 60) : "0" + (num % 60));
        time.append("M");

        return time.toString();
    }

    /*
     * @param longTime
     *
     * @return 时间格式
     */
    public static Date longToDate(long longTime, String format) {
        // Formatting and parsing back truncates the value to the precision of the format. With
        // "yyyy-MM-dd" the result is local midnight of that day. The result is null if the string
        // cannot be parsed back.
        String dateStr = dateToString(new Date(longTime), format);
        return stringToDate(dateStr, format);
    }

    /*
     * @param str
     *
     * @return 毫秒值，解析失败返回0
     *
     * @throws ParseException
     */
    public static long stringToLong(String str, String format) throws ParseException {
        // stringToDate catches the ParseException itself, so failure shows up here as a return
        // value of 0 rather than as the declared exception.
        Date date = stringToDate(str, format);
        if (date == null) {
            return 0;
        } else {
            return dateToLong(date);
        }
    }

    public static long string2Long(String strTime) {
        // Expects slashes in the date and no seconds. It returns 0 when parsing fails.
        SimpleDateFormat sdfString = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        long timeStamp = 0;
        try {
            timeStamp = sdfString.parse(strTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeStamp;
    }

    /*
     * @param date
     *
     * @return long
     */
    public static long dateToLong(Date date) {
        return date.getTime();
    }

    /*
     * @param dateStr
     *
     * @param formatStr
     *
     * @return 时间格式
     */
    public static Date stringToDate(String dataStr, String formatStr) {
        // Returns null when the string does not match formatStr.
        SimpleDateFormat format = new SimpleDateFormat(formatStr);
        Date date = null;
        try {
            date = format.parse(dataStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }


    /*
     * @param date
     *
     * @param formatStr
     *
     * @return 时间格式
     */
    public static String dateToString(Date date, String formatStr) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatStr);

        return simpleDateFormat.format(date);
    }


    public static long CheckTime(Date date) {
        // Formatting and parsing with an hour-only pattern truncates to the start of the hour. For
        // example, 14:37:12 becomes 14:00:00.000 of the same day, returned as epoch milliseconds.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH");
        long l = 0;
        try {
            l = stringToLong(simpleDateFormat.format(date), "yyyy-MM-dd HH");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return l;
    }

    public static long TransTime(long date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH");
        long l = 0;
        try {
            l = stringToLong(simpleDateFormat.format(new Date(date)), "yyyy-MM-dd HH");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return l;
    }

    public static Date DelayDate(Date date) {
        // 20 * 60 * 1000 = 1,200,000 ms, so the result is 20 minutes later.
        return new Date(date.getTime() + (20 * 60 * 1000));
    }

    public static boolean CheckType(long issueTime) {

        // Only hours of the day are compared; dates and minutes are ignored. An issue time at
        // 15:59 with the clock at 15:00 gives 0, which is true. An issue time of 09:00 the next
        // day with the clock at 10:00 gives -1, which is false.
        int sub = getHour(issueTime) - getHour(System.currentTimeMillis());

        return sub >= 0;
    }

    public static String getCurDateTime() {
        return getCurDateTime(DEFAULTFORMAT);
    }

    public static String getCurDateTime(String format) {
        Calendar calendar = Calendar.getInstance();
        return formatCalendar(calendar, format);
    }

    public static String formatCalendar(Calendar calendar) {
        return formatCalendar(calendar, DEFAULTFORMAT);
    }

    public static String formatCalendar(Calendar calendar, String format) {
        SimpleDateFormat sdfDate = new SimpleDateFormat(format);
        return sdfDate.format(calendar.getTime());
    }

    public static Date parseDate(String dateString) throws ParseException {
        // A null string returns null. A malformed string throws ParseException to the caller.
        if (dateString == null) {
            return null;
        } else {
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
            return sdfDate.parse(dateString);
        }
    }

    public static Date parseDate(String dateString, String format) throws ParseException {
        if (dateString == null) {
            return null;
        } else {
            SimpleDateFormat sdfDate = new SimpleDateFormat(format);
            return sdfDate.parse(dateString);
        }
    }

    public static String formatDate(Date date, String format) {
        // A null date gives an empty string instead of throwing.
        if (date == null) {
            return "";
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return formatCalendar(calendar, format);
        }
    }

    public static String formatDate(Date date) {
        return formatDate(date, DateTimeUtils.DEFAULTFORMAT);
    }

    /**
     * A ParseException propagates. The parsed Date is wrapped in a new Calendar in the default
     * time zone.
     */
    public static Calendar parseString(String dateString, String format) throws ParseException {
        SimpleDateFormat sdfDate = new SimpleDateFormat(format);
        Date date = sdfDate.parse(dateString);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static String convertDateTimeStrFormat(String date, String inFormat, String outFormat) throws ParseException {
        Calendar calendar = DateTimeUtils.parseString(date, inFormat);
        return DateTimeUtils.formatCalendar(calendar, outFormat);
    }

    /**
     * Uses DEFAULTFORMAT, so the string must include a time.
     */
    public static Calendar parseString(String dateString) throws ParseException {
        return parseString(dateString, DateTimeUtils.DEFAULTFORMAT);
    }


    /*
     * @param dataStr
     *
     * @return Date，解析失败返回null
     */
    public static Date parseString(String dataStr, String formatStr, Locale mLocal) {
        // Unlike the other parseString overloads, this one returns a Date and yields null on
        // failure. The locale controls how month and day names in the text are read.
        SimpleDateFormat format = new SimpleDateFormat(formatStr, mLocal);
        Date date = null;
        try {
            date = format.parse(dataStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
