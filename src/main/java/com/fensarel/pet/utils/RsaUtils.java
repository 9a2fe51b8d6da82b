package com.fensarel.pet.utils;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * The sign of a request: the MD5 (lower-case hex) of the fields sorted by name and joined as
 * k1=v1&k2=v2 (null values left out, as xUtils leaves them out of the form).
 */
public class RsaUtils {

    public static String getSign(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(map).entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
