package com.fensarel.pet.utils;

/**
 * String checks.
 */
public class StringUtils {

    /** True for null or a text of length 0. */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
