/*
 * Defines two shared calendar-related string constants.
 */
package com.garlavo.android.cntv.util;

public interface ConstantValue {
    String CALENDAR_RECEIVER = "com.garlavo.cntv.calendar";
    String CALENDAR_ARRAY = "com.garlavo.cntv.calendar.array";
}
