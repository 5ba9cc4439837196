/*
 * Represents a calendar day as an integer count of days since January 1 of MIN_YEAR and keeps a
 * Calendar in step with that count. set and add move the count and the Calendar together, clamped
 * to 0..MAX. setTime and setDate convert a timestamp or a year, month and day into that count.
 * Each constructor call rewrites the static MIN_YEAR and MAX_YEAR to one year before and one year
 * after the current year, which changes the range for every instance.
 */
package com.garlavo.android.cntv.util;

import com.garlavo.common.util.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class IntegerCalendar {

    private static final int TIME_IN_MILLIS_OF_DAY = 24 * 60 * 60 * 1000;

    public static int MIN_YEAR = 1900;

    public static int MAX_YEAR = 2099;

    public static final int MAX = 73049;

    private final Calendar mCalendar;

    /**
     * Day offset from mDefaultTime; starts at 0 with the Calendar at that origin.
     */
    private int mCurrent;

    private final long mDefaultTime;

    public static IntegerCalendar getInstance() {
        IntegerCalendar i = new IntegerCalendar();
        i.setTime(System.currentTimeMillis());
        return i;
    }

    public IntegerCalendar() {
        mCalendar = DateUtil.getCurrCalendar();

        mCalendar.setTimeZone(TimeZone.getDefault());

        // Clearing and then setting only YEAR leaves the Calendar at midnight on January 1 of
        // MIN_YEAR, which becomes mDefaultTime, the day-0 origin.
        mCalendar.clear();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        MIN_YEAR = calendar.get(Calendar.YEAR) - 1;
        MAX_YEAR = calendar.get(Calendar.YEAR) + 1;

        mCalendar.set(Calendar.YEAR, MIN_YEAR);
        mDefaultTime = mCalendar.getTimeInMillis();

    }

    public void setTimeZone(TimeZone timeZone) {
        mCalendar.setTimeZone(timeZone);
    }

    /**
     * Adds each side's zone offset so the gap is measured in local days, then truncates. Example:
     * from day 0, a time 10 days and 15 hours later gives 10, and add then moves by 10 days,
     * clamped by set.
     */
    public void setTime(final long time) {
        final TimeZone zone = mCalendar.getTimeZone();
        final long from = mCalendar.getTimeInMillis();
        add((int) ((time + zone.getOffset(time) - from - zone.getOffset(from)) / TIME_IN_MILLIS_OF_DAY));
    }

    /**
     * month is zero-based as in Calendar, and out-of-range values roll over; for example, month 12
     * becomes January of the next year. Dates before MIN_YEAR snap to its January 1 and dates
     * after MAX_YEAR to its December 31. Unlike set, this method assigns mCurrent directly and
     * does not clamp it to MAX.
     */
    public void setDate(final int year, final int month, final int day) {
        mCalendar.clear();

        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, month);
        mCalendar.set(Calendar.DAY_OF_MONTH, day);

        int calculatedYear = mCalendar.get(Calendar.YEAR);

        if (calculatedYear < MIN_YEAR) {
            mCalendar.set(Calendar.YEAR, MIN_YEAR);
            mCalendar.set(Calendar.MONTH, Calendar.JANUARY);
            mCalendar.set(Calendar.DAY_OF_MONTH, 1);
        } else if (calculatedYear > MAX_YEAR) {
            mCalendar.clear();
            mCalendar.set(Calendar.YEAR, MAX_YEAR + 1);
            mCalendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        // Rounds rather than truncates so a daylight-saving hour between the origin and the target
        // does not lose a day; February 1 of MIN_YEAR gives 31.
        mCurrent = (int) Math.round((double) (mCalendar.getTimeInMillis() - mDefaultTime) / TIME_IN_MILLIS_OF_DAY);

    }

    /**
     * Clamps into 0..MAX and then moves the Calendar only by the difference; for example, from 5,
     * set(-3) gives 0 and moves the Calendar back 5 days.
     */
    public void set(final int current) {
        int next = Math.min(Math.max(current, 0), MAX);
        if (next != mCurrent) {
            int amount = next - mCurrent;
            mCurrent = next;
            mCalendar.add(Calendar.DAY_OF_MONTH, amount);
        }
    }

    public void add(final int amount) {
        if (amount != 0) {
            set(mCurrent + amount);
        }
    }

    public int getCurrent() {
        return mCurrent;
    }

    public int get(final int field) {
        return mCalendar.get(field);
    }

    /**
     * Packs the date as yyyymmdd digits: month 3, day 5 contributes 305, so the string is the year
     * followed by "0305".
     */
    public String getDateString() {
        int year = get(Calendar.YEAR);
        int month = get(Calendar.MONTH) + 1;
        int day = get(Calendar.DAY_OF_MONTH);
        return String.valueOf(year * 10000 + month * 100 + day);
    }

    public Date getTime() {
        return mCalendar.getTime();
    }

    public long getTimeInMillis() {
        return mCalendar.getTimeInMillis();
    }
}
