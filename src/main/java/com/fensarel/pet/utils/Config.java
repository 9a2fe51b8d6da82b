package com.fensarel.pet.utils;

/**
 * The app's settings: server addresses, OSS storage, preference keys and the input patterns.
 * The addresses point at the stand-in server on this machine; they are not final, so a test or a
 * run can point them at another port.
 */
public class Config {
    /** The API server: every request posts to it; web pages are read under it. */
    public static String HOST_URL = "http://127.0.0.1:8080/";
    /**
     * The OSS endpoint objects are put to. With an IP endpoint the OSS SDK puts path-style, to
     * OSS_NEI_URL + "/" + OSS_BUCKET + "/" + object name (a path in the endpoint is ignored).
     */
    public static String OSS_NEI_URL = "http://127.0.0.1:8080";
    /** Where an uploaded object is read back: OSS_SHOW_URL + object name. */
    public static String OSS_SHOW_URL = "http://127.0.0.1:8080/oss/";
    public static String OSS_BUCKET = "oss";
    /** Placeholders: the stand-in server takes any key. */
    public static String OSS_KEY_ID = "placeholder-key-id";
    public static String OSS_KEY_SECRET = "placeholder-key-secret";

    /** Preference keys: the cached start-page image, the push device id, the member id. */
    public static final String SPLASH_PIC = "splash_pic";
    public static final String DEVIDE_ID = "device_id";
    public static final String MEMBER_ID = "member_id";

    /** A mainland mobile number: 11 digits starting with 1. */
    public static final String phoneMatch = "^1[3-9]\\d{9}$";
    /** An SMS code: 4 to 6 digits. */
    public static final String codeMatch = "^\\d{4,6}$";
    /** A password: 6 to 12 characters, no spaces. */
    public static final String passwordMatch = "^\\S{6,12}$";
    /** A nickname: 2 to 12 digits, letters or Chinese characters. */
    public static final String nameMatch = "^[0-9A-Za-z\\u4e00-\\u9fa5]{2,12}$";
}
