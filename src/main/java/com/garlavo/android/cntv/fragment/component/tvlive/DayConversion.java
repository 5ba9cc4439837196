/*
 * Holds a single Calendar in the time zone from CommonUtil and reuses it on every call, so one
 * instance should not be shared across threads.
 */
package com.garlavo.android.cntv.fragment.component.tvlive;

import com.garlavo.android.cntv.util.CommonUtil;

import java.util.Calendar;

/**
 * Converts a time in millis to a day number of the form yyyyMMdd.
 */
public class DayConversion {

    private final Calendar mCalendar;

    public DayConversion() {
        mCalendar = Calendar.getInstance(CommonUtil.getTimeZone());
    }

    public int convert(long time) {
        final Calendar calendar = mCalendar;
        calendar.setTimeInMillis(time);
        final int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to get months 1 to 12.
        final int month = calendar.get(Calendar.MONTH) + 1;
        final int day = calendar.get(Calendar.DAY_OF_MONTH);

        return generateDay(year, month, day);
    }

    private int generateDay(int year, int month, int day) {
        // Packs the parts as digits. Month 3 and day 7 add 307, so the result ends in 0307.
        return year * 10000 + month * 100 + day;
    }

}
