/*
 * Integer conversion that never throws.
 */
package com.fensarel.pet.utils;

/**
 * 文本与 tag 转整数。空或不是整数的值为 0。
 */
public class DataTypeSwitch {

    public static int strToInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            // Only whole numbers in int range parse, so "12a" or "3000000000" give 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** view 的 tag 可以是 Integer 或其文本 */
    public static int objToInt(Object value) {
        // A Number is truncated (3.7 gives 3), while the text "3.7" fails parseInt and gives 0.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return value == null ? 0 : strToInt(String.valueOf(value));
    }
}
