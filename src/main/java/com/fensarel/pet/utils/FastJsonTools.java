package com.fensarel.pet.utils;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * Turns the server's JSON text into beans with fastjson. Text that is empty or does not parse
 * gives null, which the callers check.
 */
public class FastJsonTools {

    /** One bean from a JSON object. */
    public static <T> T getBean(String jsonString, Class<T> cls) {
        try {
            return JSON.parseObject(jsonString, cls);
        } catch (Exception e) {
            return null;
        }
    }

    /** A list of beans from a JSON array. */
    public static <T> List<T> getBeans(String jsonString, Class<T> cls) {
        try {
            return JSON.parseArray(jsonString, cls);
        } catch (Exception e) {
            return null;
        }
    }
}
