/*
 * Reads numeric text leniently through one BigDecimal path, converts it to each primitive type,
 * and formats minutes and seconds.
 */
package com.fensarel.pet.utils;

import java.math.BigDecimal;

/**
 * 价格、积分等数字文本的换算。文本按十进制（BigDecimal）读，所以 "100.00" 作整数读为 100；
 * 空或不是数字的文本读为 0。
 */
public class ArithUtils {

    public static double stringToDouble(String value) {
        return toDecimal(value).doubleValue();
    }

    public static float stringToFloat(String value) {
        return toDecimal(value).floatValue();
    }

    public static int stringToInt(String value) {
        // intValue drops the fraction, so "12.9" gives 12.
        return toDecimal(value).intValue();
    }

    public static long stringToLong(String value) {
        return toDecimal(value).longValue();
    }

    /**
     * 秒数转为 "分:秒"，如 600 为 "10:00"，65 为 "01:05"。
     */
    public static String getTime(int second) {
        // Minutes are not capped at 59: 3725 gives "62:05".
        return String.format("%02d:%02d", second / 60, second % 60);
    }

    private static BigDecimal toDecimal(String value) {
        if (value == null || value.trim().length() == 0) {
            return BigDecimal.ZERO;
        }
        try {
            // The trim matters because BigDecimal rejects spaces, so " 5 " would otherwise become
            // 0.
            return new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }
}
