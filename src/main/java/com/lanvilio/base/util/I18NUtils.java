package com.lanvilio.base.util;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Locale-neutral texts for messages read by people in other countries.
 */
public class I18NUtils {

    private I18NUtils() {
    }

    /**
     * The device's current offset from UTC, daylight saving included, e.g. "GMT+08:00" or
     * "GMT-03:30".
     */
    public static String getCurrentTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        int offsetMinutes = tz.getOffset(System.currentTimeMillis()) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format(Locale.US, "GMT%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }
}
