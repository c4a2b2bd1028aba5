package com.dravavio.tool.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Formats times as yyyy-MM-dd HH:mm:ss in the default time zone. */
public final class TimeUtils {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    private TimeUtils() {
    }

    public static Date getNowDate() {
        return new Date();
    }

    public static String date2String(Date date) {
        // A new format each call: SimpleDateFormat is not thread-safe and crash reports come from any thread.
        return new SimpleDateFormat(PATTERN, Locale.getDefault()).format(date);
    }

    public static String millis2String(long millis) {
        return date2String(new Date(millis));
    }
}
