/*
 * Date helpers built on Calendar and SimpleDateFormat in the device's default time zone and
 * locale, plus an MD5 hex digest and the screen size in pixels. The day-shifting methods format a
 * Calendar instant through formatTimestamp. getDateDaysAgo first turns its text back into an
 * instant with parseTime, so a failed parse there makes it count from instant 0.
 */
package com.torritro.shop.util;

import android.content.Context;
import android.util.DisplayMetrics;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 通用工具: 日期(本地时区)、格式化、MD5
 */
public class CommonUtils {

    public static String formatTimestamp(long ms, String pattern) {
        // A new SimpleDateFormat is made on each call because instances keep mutable state and
        // must not be shared across threads.
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }

    /** 解析日期, 忽略末尾多余的文字; 无法解析时返回0 */
    public static long parseTime(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** 今天加days天 */
    public static String getDateAfterDays(int days, String pattern) {
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, and a negative count goes back in time.
        c.add(Calendar.DAY_OF_MONTH, days);
        return formatTimestamp(c.getTimeInMillis(), pattern);
    }

    /** date(yyyy-MM-dd)减days天, 负数向后 */
    public static String getDateDaysAgo(String date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(parseTime(date, "yyyy-MM-dd"));
        c.add(Calendar.DAY_OF_MONTH, -days);
        return formatTimestamp(c.getTimeInMillis(), "yyyy-MM-dd");
    }

    public static String getYesterday(String pattern) {
        return getDateAfterDays(-1, pattern);
    }

    /** month为1-12 */
    public static String getMonthStartDate(int year, int month) {
        // Month 3 becomes "03", and the year is zero-padded to four digits.
        return String.format("%04d-%02d-01", year, month);
    }

    public static Date getYearStart(int year) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field, so the result is midnight at the start of that year's first
        // day in the local zone, not a date that keeps today's month and time.
        c.clear();
        c.set(Calendar.YEAR, year);
        return c.getTime();
    }

    public static String encryptMd5(String text) {
        try {
            // The 16 digest bytes become 32 lowercase hex characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking gives a value from 0 to 255, so each byte prints as exactly two digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // The checked exceptions for an unknown algorithm or an unsupported charset become
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    /** {宽, 高} 像素 */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
