/*
 * Formats amounts as two-decimal strings and converts between fen and yuan strings. The
 * conversions build BigDecimal from the double's decimal string, so values such as 0.1 keep their
 * written digits instead of their binary expansion. Fen-to-yuan rounds half-up to two places, and
 * yuan-to-fen prints a whole number.
 */
package com.torritro.shop.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 价格转化
 */
public final class PriceUtil {
    /**
     * 格式化价格
     */
    public static String formatPrice(double price) {
        // Always two decimals, e.g. 3 prints as "3.00" and 1.5 as "1.50".
        DecimalFormat format = new DecimalFormat("0.00");
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(price);
    }

    /**
     * 分转换元
     */
    public static String fenToYuan(String amounts) {
        // Null, empty, "0" and "0.0" return "0.00" without parsing; any other non-numeric string
        // throws NumberFormatException to the caller.
        if (!TextUtils.isEmpty(amounts) && !"0".equals(amounts) && !"0.0".equals(amounts)) {
            double oldValue = Double.parseDouble(amounts);
            BigDecimal bigDecimal = new BigDecimal(Double.toString(oldValue));
            BigDecimal exchangeRate = new BigDecimal(Double.toString(100));
            // Example: "12345" becomes 123.45 and prints as "123.45"; "5" becomes 0.05 and prints
            // as "0.05".
            double newValue = bigDecimal.divide(exchangeRate, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
            return new DecimalFormat("0.00").format(newValue);
        } else {
            return "0.00";
        }
    }


    /**
     * 元转分
     */
    public static String yuanToFen(String amounts) {
        // Null or empty input throws here, as there is no guard like the one in fenToYuan.
        double oldValue = Double.parseDouble(amounts);
        BigDecimal bigDecimal = new BigDecimal(Double.toString(oldValue));
        BigDecimal exchangeRate = new BigDecimal(Double.toString(100));
        double newValue = bigDecimal.multiply(exchangeRate).doubleValue();
        // "##" prints no decimals and uses DecimalFormat's default half-even rounding, so "1.23"
        // gives "123" and "0.125" gives 12.5, printed as "12".
        return new DecimalFormat("##").format(newValue);
    }
}
