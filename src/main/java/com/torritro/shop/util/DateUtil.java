/*
 * Provides date helpers built on one SimpleDateFormat per thread, which is reused and given the
 * requested pattern on every call. Formatting and parsing both go through getFormat, and parsing
 * is non-lenient. Most methods tolerate null: a null date, null pattern or failed parse or format
 * yields null, and the field getters yield 0. convertDateFormat chains a parse with the source
 * pattern and a format with the destination pattern. addDays and setCalendarField return new Date
 * objects and leave the input unchanged.
 */
package com.torritro.shop.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date Util
 */
public final class DateUtil {
    /**
     * Patterns come in dash, slash (_EN) and Chinese (_CN) forms; the second constructor marks the
     * year-less ones with withoutYear set to true.
     */
    public static enum DatePattern {
        YYYY_MM("yyyy-MM"),
        YYYY_MM_DD("yyyy-MM-dd"),
        YYYY_MM_DD_HH_MM("yyyy-MM-dd HH:mm"),
        YYYY_MM_DD_HH_MM_SS("yyyy-MM-dd HH:mm:ss"),
        YYYY_MM_EN("yyyy/MM"),
        YYYY_MM_DD_EN("yyyy/MM/dd"),
        YYYY_MM_DD_HH_MM_EN("yyyy/MM/dd HH:mm"),
        YYYY_MM_DD_HH_MM_SS_EN("yyyy/MM/dd HH:mm:ss"),
        YYYY_MM_CN("yyyy年MM月"),
        YYYY_MM_DD_CN("yyyy年MM月dd日"),
        YYYY_MM_DD_HH_MM_CN("yyyy年MM月dd日 HH:mm"),
        YYYY_MM_DD_HH_MM_SS_CN("yyyy年MM月dd日 HH:mm:ss"),

        HH_MM("HH:mm", true),
        HH_MM_SS("HH:mm:ss", true),
        MM_DD("MM-dd", true),
        MM_DD_HH_MM("MM-dd HH:mm", true),
        MM_DD_HH_MM_SS("MM-dd HH:mm:ss", true),
        MM_DD_EN("MM/dd", true),
        MM_DD_HH_MM_EN("MM/dd HH:mm", true),
        MM_DD_HH_MM_SS_EN("MM/dd HH:mm:ss", true),
        MM_DD_CN("MM月dd日", true),
        MM_DD_HH_MM_CN("MM月dd日 HH:mm", true),
        MM_DD_HH_MM_SS_CN("MM月dd日 HH:mm:ss", true);

        String pattern;
        private boolean withoutYear;

        private DatePattern(String pattern) {
            this.pattern = pattern;
            withoutYear = false;
        }

        private DatePattern(String pattern, boolean withoutYear) {
            this.pattern = pattern;
            this.withoutYear = withoutYear;
        }
    }

    /**
     * Each thread gets its own formatter because SimpleDateFormat keeps mutable state; a returned
     * formatter must be used before the same thread calls getFormat again, since that call
     * re-patterns it.
     */
    private static final ThreadLocal<SimpleDateFormat> formatCache = new ThreadLocal<SimpleDateFormat>();
    private static final Object formatLock = new Object();

    private static SimpleDateFormat getFormat(String pattern) {
        SimpleDateFormat format = formatCache.get();
        if (format == null) {
            synchronized (formatLock) {
                if (format == null) {
                    format = new SimpleDateFormat(pattern);
                    // Non-lenient parsing rejects out-of-range fields, so "13" as a month under
                    // yyyy-MM fails and parseDate returns null instead of rolling into the next
                    // year.
                    format.setLenient(false);
                    formatCache.set(format);
                }
            }
        }
        // Required on every call because the cached instance keeps whatever pattern the thread
        // last requested.
        format.applyPattern(pattern);
        return format;
    }

    public static String toUnixSeconds(Date date) {
        // Integer division drops the milliseconds, e.g. 1500 ms becomes "1".
        return String.valueOf(date.getTime() / 1000L);
    }

    public static Date getNow() {
        return Calendar.getInstance().getTime();
    }

    /**
     * A null date returns 0 without touching the calendar.
     */
    private static int getCalendarField(Date date, int field) {
        int value = 0;
        Calendar cal = Calendar.getInstance();
        if (date != null) {
            cal.setTime(date);
            value = cal.get(field);
        }
        return value;
    }

    public static int getYear(Date date) {
        return getCalendarField(date, Calendar.YEAR);
    }

    public static int getMonth(Date date) {
        // Calendar.MONTH is zero-based, so January gives 0 + 1 = 1; a null date gives 0 + 1 = 1 as
        // well.
        return getCalendarField(date, Calendar.MONTH) + 1;
    }

    public static int getDayOfMonth(Date date) {
        return getCalendarField(date, Calendar.DAY_OF_MONTH);
    }

    public static String formatDate(Date date, DatePattern pattern) {
        String formatstr = null;
        if (pattern != null) {
            formatstr = formatWithPattern(date, pattern.pattern);
        }
        return formatstr;
    }

    public static String formatAsDate(Date date) {
        return formatDate(date, DatePattern.YYYY_MM_DD);
    }

    private static String formatWithPattern(Date date, String pattern) {
        String result = null;
        if (date != null)
            try {
                result = getFormat(pattern).format(date);
            } catch (Exception e) {
            }
        return result;
    }

    /**
     * Example: "08:30:15" from HH_MM_SS to HH_MM parses and then formats as "08:30"; if the string
     * does not match the source pattern, the parsed date is null and so is the result.
     */
    public static String convertDateFormat(String dateString, DatePattern srcPattern, DatePattern desPattern) {
        String converted = null;
        if (srcPattern != null && desPattern != null) {
            String sPattern = srcPattern.pattern;
            String dPattern = desPattern.pattern;
            Date date = parseDate(dateString, sPattern);
            converted = formatWithPattern(date, dPattern);
        }
        return converted;
    }

    private static Date parseDate(String date, String pattern) {
        Date result = null;
        if (date != null)
            try {
                result = getFormat(pattern).parse(date);
            } catch (Exception e) {
            }
        return result;
    }

    /**
     * Negative days move backwards, and Calendar carries across month and year ends, e.g. adding 1
     * to the last day of a month gives the 1st of the next.
     */
    public static Date addDays(Date date, int days) {
        Date result = null;
        if (date != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.DAY_OF_MONTH, days);
            result = cal.getTime();
        }
        return result;
    }

    /**
     * The field is a Calendar constant; because the Calendar is lenient, an out-of-range value
     * rolls over into neighbouring fields instead of failing.
     */
    public static Date setCalendarField(Date date, int field, int value) {
        Date result = null;
        if (date != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.set(field, value);
            result = cal.getTime();
        }
        return result;
    }

    /**
     * Unlike the helpers above, this one has no null check, so a null time throws; the result is
     * the day count of that date's month, e.g. 29 for February in a leap year.
     */
    public static int getLastDayOfMonth(Date time) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return cal.get(Calendar.DAY_OF_MONTH);

    }
}
