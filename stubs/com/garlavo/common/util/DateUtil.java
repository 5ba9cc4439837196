// Stand-in for the maker's SDK: com.garlavo.common.util.DateUtil (server dates are GMT; display in the configured zone).
package com.garlavo.common.util;

import com.garlavo.framework.application.config.ConfigManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtil {
    private DateUtil() {
    }

    /** A server (GMT) date, or null when it does not match the pattern. */
    public static Date parse(String date, String pattern) {
        try {
            return date == null ? null : createDateParser(pattern).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /** In the display zone. */
    public static String format(Date date, String pattern) {
        return createDateFormater(pattern).format(date);
    }

    /** timeZoneId null or "USE_LOCAL" means the device zone. */
    public static String format(Date date, String pattern, String timeZoneId, Locale locale) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, locale);
        f.setTimeZone(zone(timeZoneId));
        return f.format(date);
    }

    /** A parser for server dates, which are GMT. */
    public static DateFormat createDateParser(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f;
    }

    /** A formatter in the display zone. */
    public static DateFormat createDateFormater(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.getDefault());
        f.setTimeZone(getTimeZone());
        return f;
    }

    public static Calendar getCurrCalendar() {
        return Calendar.getInstance(getTimeZone());
    }

    /** The zone of the "timezone" setting; the device zone when it is absent or "USE_LOCAL". */
    public static TimeZone getTimeZone() {
        return zone(ConfigManager.getValue("timezone"));
    }

    private static TimeZone zone(String id) {
        return id == null || "USE_LOCAL".equals(id) ? TimeZone.getDefault() : TimeZone.getTimeZone(id);
    }
}
