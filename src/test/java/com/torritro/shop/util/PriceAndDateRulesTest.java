/*
 * Pins the PriceUtil and DateUtil conversions with fixed inputs: fen strings to two-decimal yuan
 * and back, price rounding, and calendar arithmetic across month and year ends, month length,
 * field setting and pattern conversion.
 */
package com.torritro.shop.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

/** The money and date rules that the order, statistics and cash-desk screens rest on. */
public class PriceAndDateRulesTest {

    @Test
    public void fenAndYuanConvertBothWays() {
        assertEquals("12.50", PriceUtil.fenToYuan("1250"));
        assertEquals("0.01", PriceUtil.fenToYuan("1"));
        assertEquals("0.00", PriceUtil.fenToYuan("0"));
        // An empty or null amount gives 0.00 rather than failing.
        assertEquals("0.00", PriceUtil.fenToYuan(""));
        assertEquals("0.00", PriceUtil.fenToYuan(null));
        assertEquals("1250", PriceUtil.yuanToFen("12.5"));
        assertEquals("1999", PriceUtil.yuanToFen("19.99"));
        // 0.125 is exact in binary, so 0.13 shows that the tie rounds up, not to even.
        assertEquals("0.13", PriceUtil.formatPrice(0.125));
        assertEquals("3.00", PriceUtil.formatPrice(3));
    }

    @Test
    public void dateArithmeticCrossesMonthsAndYears() {
        Date jan31 = new GregorianCalendar(2024, Calendar.JANUARY, 31).getTime();
        assertEquals("2024-02-01", DateUtil.formatAsDate(DateUtil.addDays(jan31, 1)));
        assertEquals("2023-12-31", DateUtil.formatAsDate(DateUtil.addDays(jan31, -31)));
        // One day after the 31st of January lands in a leap-year February, which has 29 days.
        assertEquals(29, DateUtil.getLastDayOfMonth(DateUtil.addDays(jan31, 1)));
        assertEquals(28, DateUtil.getLastDayOfMonth(new GregorianCalendar(2023, Calendar.FEBRUARY, 3).getTime()));
        // getMonth is 1-based: February gives 2, while Calendar.FEBRUARY is 1.
        assertEquals(2, DateUtil.getMonth(DateUtil.addDays(jan31, 1)));
        assertEquals("2024-03-31",
                DateUtil.formatAsDate(DateUtil.setCalendarField(jan31, Calendar.MONTH, Calendar.MARCH)));
        assertEquals("2024年01月31日", DateUtil.convertDateFormat("2024-01-31",
                DateUtil.DatePattern.YYYY_MM_DD, DateUtil.DatePattern.YYYY_MM_DD_CN));
        // Text that does not match the source pattern gives null.
        assertEquals(null, DateUtil.convertDateFormat("not a date",
                DateUtil.DatePattern.YYYY_MM_DD, DateUtil.DatePattern.YYYY_MM_DD_CN));
    }
}
