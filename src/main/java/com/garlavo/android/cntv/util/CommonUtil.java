/*
 * Static helpers for schedule timing: a 48-hour refresh window around the current date, duration
 * parsing, time zone and interval lookup from app config, null-safe string comparison and
 * list-to-array conversion.
 */
package com.garlavo.android.cntv.util;

import android.text.TextUtils;

import com.garlavo.android.cntv.bean.CustomData;
import com.garlavo.common.util.DateUtil;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CommonUtil {
    /**
     * Two days in milliseconds: 172,800,000.
     */
    private static final long HOURS_48 = 1000 * 60 * 60 * 24 * 2L;

    private CommonUtil() {
    }

    /**
     * need to refresh epg data of the calendar date
     *
     * @param strDate the date string
     * @return need refresh or not
     */
    public static boolean isScheduleRefreshable(String strDate) {
        Date scheduleDate = DateUtil.parse(strDate, "yyyyMMdd");
        // Prefers the date held by the current CustomData instance, falling back to now when there
        // is none.
        Date currentDate = CustomData.getCurrentInstance() != null
                ? CustomData.getCurrentInstance().getDate()
                : Calendar.getInstance(getTimeZone()).getTime();

        // The window is symmetric, so dates up to 48 hours before or after the reference date are
        // refreshable.
        return Math.abs(scheduleDate.getTime() - currentDate.getTime()) <= HOURS_48;
    }

    public static int parseTime(String ft) {
        int result = -1;
        if (!TextUtils.isEmpty(ft)) {
            // Splits on colons: "01:02:03" gives 3,723,000 ms, "2:30" gives 150,000 ms and "45"
            // gives 45,000 ms; empty input or four or more parts return -1, and non-numeric parts
            // throw NumberFormatException.
            final String[] times = ft.split(":");
            if (times.length == 3) {
                int time = Integer.valueOf(times[0]) * 60 * 60 * 1000;
                time += Integer.valueOf(times[1]) * 60 * 1000;
                time += Integer.valueOf(times[2]) * 1000;
                result = time;
            } else if (times.length == 2) {
                int time = Integer.valueOf(times[0]) * 60 * 1000;
                time += Integer.valueOf(times[1]) * 1000;
                result = time;
            } else if (times.length == 1) {
                result = Integer.valueOf(times[0]) * 1000;
            }
        }
        return result;
    }

    public static TimeZone getTimeZone() {
        final String id = ConfigManager.getValue("timezone");
        TimeZone zone = null;
        // A missing value or USE_LOCAL selects the device default zone; an unrecognized id is
        // resolved by TimeZone.getTimeZone, which yields GMT rather than null.
        if (id == null || "USE_LOCAL".equals(id)) {
            zone = null;
        } else {
            zone = TimeZone.getTimeZone(id);
        }

        if (zone == null) {
            zone = TimeZone.getDefault();
        }

        return zone;
    }

    public static long getInterval(String key) {
        // Passes one minute, 60,000 ms, as the fallback value.
        return getInterval(key, 1000 * 60);
    }

    public static long getInterval(String key, long def) {
        final String value = ConfigManager.getValue(key);
        return ParseUtil.parseLong(value, def);
    }

    /**
     * Null-safe string equality: two nulls are the same.
     */
    public static boolean isSame(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Null for a null or empty list, so callers can test the result against null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] toArray(ArrayList<T> list, Class<T> type) {
        if (list == null || list.isEmpty()) return null;
        return list.toArray((T[]) Array.newInstance(type, list.size()));
    }
}
