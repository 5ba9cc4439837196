package com.garlavo.android.cntv.util;

/**
 * The clock the EPG screens compare program times with.
 */
public final class CalendarUtil {

    private CalendarUtil() {
    }

    /**
     * Milliseconds since the epoch (UTC), so it compares directly with the GMT program times.
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
