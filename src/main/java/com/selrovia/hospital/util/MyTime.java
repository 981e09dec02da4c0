package com.selrovia.hospital.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers. Strings are "yyyy-MM-dd HH:mm:ss" (date time), "yyyy-MM-dd HH:mm" (date time to
 * the minute), "yyyy-MM-dd" (date), "HH:mm" and "HH:mm:ss". Server replies may carry dates in the
 * English form "MMM dd,yyyy hh:mm:ss a", e.g. "Mar 5, 2020 1:02:03 PM".
 * The helpers that give a time value throw IllegalArgumentException on text that does not fit, so
 * callers keep their own value in a catch block; the ones that give display text return such text
 * unchanged (null as "").
 */
public class MyTime {

    private static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String FORMAT_DATE_HOUR = "yyyy-MM-dd HH:mm";
    private static final String FORMAT_DATE = "yyyy-MM-dd";
    private static final String FORMAT_ENG = "MMM dd,yyyy hh:mm:ss a";

    private static String format(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    private static Date parse(String str, String pattern, Locale locale) {
        try {
            return new SimpleDateFormat(pattern, locale).parse(str);
        } catch (ParseException e) {
            throw new IllegalArgumentException("\"" + str + "\" is not " + pattern, e);
        }
    }

    private static Date parse(String str, String pattern) {
        return parse(str, pattern, Locale.getDefault());
    }

    private static String reformat(String str, String from, Locale locale, String to) {
        try {
            return format(new SimpleDateFormat(from, locale).parse(str), to);
        } catch (ParseException | NullPointerException e) {
            return StringUtils.getString(str);
        }
    }

    /**
     * 当前时间毫秒值
     */
    public static long getTime() {
        return System.currentTimeMillis();
    }

    /**
     * "yyyy-MM-dd" to milliseconds (00:00 of that day). Anything after the date is ignored.
     */
    public static long getTime(String date) {
        return parse(date, FORMAT_DATE).getTime();
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getDateTime() {
        return getDateTime(getTime());
    }

    public static String getDateTime(long time) {
        return format(new Date(time), FORMAT_DATE_TIME);
    }

    public static String getDateTime(Date date) {
        return format(date, FORMAT_DATE_TIME);
    }

    /**
     * 当前日期 yyyy-MM-dd
     */
    public static String getDate() {
        return getDate(getTime());
    }

    public static String getDate(long time) {
        return format(new Date(time), FORMAT_DATE);
    }

    public static String getDate(Date date) {
        return format(date, FORMAT_DATE);
    }

    /**
     * The date part of a "yyyy-MM-dd..." string.
     */
    public static String getDate(String dateTime) {
        return reformat(dateTime, FORMAT_DATE, Locale.getDefault(), FORMAT_DATE);
    }

    public static String getDate(Date date, String pattern) {
        return format(date, pattern);
    }

    /**
     * English server time ("MMM dd,yyyy hh:mm:ss a") to "yyyy-MM-dd HH:mm:ss".
     */
    public static String getDate2(String engTime) {
        return reformat(engTime, FORMAT_ENG, Locale.ENGLISH, FORMAT_DATE_TIME);
    }

    /**
     * English server time ("MMM dd,yyyy hh:mm:ss a") to milliseconds.
     */
    public static long getTimeByStrEng(String engTime) {
        return parse(engTime, FORMAT_ENG, Locale.ENGLISH).getTime();
    }

    /**
     * yyyy-MM-dd HH:mm
     */
    public static String getDateTimeHour(long time) {
        return format(new Date(time), FORMAT_DATE_HOUR);
    }

    public static String getDateTimeHour(Date date) {
        return format(date, FORMAT_DATE_HOUR);
    }

    /**
     * "yyyy-MM-dd HH:mm" (seconds, if any, are ignored) to milliseconds.
     */
    public static long getDateTimeHour(String dateTime) {
        return getTimeByStr(dateTime);
    }

    /**
     * "yyyy-MM-dd HH:mm" to milliseconds; seconds after the minutes are ignored.
     */
    public static long getTimeByStr(String dateTime) {
        return parse(dateTime, FORMAT_DATE_HOUR).getTime();
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" to milliseconds.
     */
    public static long getTimeByStr2(String dateTime) {
        return parse(dateTime, FORMAT_DATE_TIME).getTime();
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" to Date.
     */
    public static Date getTimeByDate(String dateTime) {
        return parse(dateTime, FORMAT_DATE_TIME);
    }

    /**
     * 时分 HH:mm
     */
    public static String getSFTime(long time) {
        return format(new Date(time), "HH:mm");
    }

    public static String getSFTime(Date date) {
        return format(date, "HH:mm");
    }

    /**
     * 时分秒 HH:mm:ss
     */
    public static String getSFMTime(long time) {
        return format(new Date(time), "HH:mm:ss");
    }

    /**
     * English server time to "HH:mm".
     */
    public static String getHm(String engTime) {
        return reformat(engTime, FORMAT_ENG, Locale.ENGLISH, "HH:mm");
    }

    /**
     * Reformats a "yyyy-MM-dd HH:mm:ss" string with the given pattern.
     */
    public static String getWantDate(String dateTime, String pattern) {
        return reformat(dateTime, FORMAT_DATE_TIME, Locale.getDefault(), pattern);
    }

    /**
     * Milliseconds from midnight for hour:min.
     */
    public static long getHmToLong(int hour, int min) {
        return (hour * 60L + min) * 60 * 1000;
    }

    /**
     * Milliseconds from midnight for the local hour and minute of date.
     */
    public static long getHmToLong(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return getHmToLong(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    /**
     * time moved by days (negative goes back).
     */
    public static Long nextDay(long time, int days) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis();
    }

    /**
     * time moved by months (negative goes back).
     */
    public static Long nextMonth(long time, int months) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.add(Calendar.MONTH, months);
        return c.getTimeInMillis();
    }
}
