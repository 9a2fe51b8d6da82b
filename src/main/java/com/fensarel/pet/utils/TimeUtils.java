package com.fensarel.pet.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times as the screens show them.
 */
public class TimeUtils {

    /** Today as yyyy-MM-dd (the form TimeSelector takes; callers cut yyyy-MM off it). */
    public static String getNowTime() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /** The time now for a list's "last updated" label, e.g. "今天 14:05". */
    public static String friendlyTime() {
        return "今天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date());
    }

    /** A count of seconds as HH:mm:ss, e.g. 2490 as 00:41:30. */
    public static String change(int second) {
        int seconds = Math.max(second, 0);
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * The age from startDate to endDate (both yyyy-MM, more is ignored), e.g. "2岁3个月" or
     * "5个月".
     */
    public static String getOffMonth(String startDate, String endDate) throws ParseException {
        if (startDate == null || endDate == null) {
            throw new ParseException("no date", 0);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
        Calendar start = Calendar.getInstance();
        start.setTime(format.parse(startDate));
        Calendar end = Calendar.getInstance();
        end.setTime(format.parse(endDate));
        int months = (end.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12
                + end.get(Calendar.MONTH) - start.get(Calendar.MONTH);
        if (months < 0) {
            months = 0;
        }
        if (months >= 12) {
            return months / 12 + "岁" + months % 12 + "个月";
        }
        return months + "个月";
    }
}
