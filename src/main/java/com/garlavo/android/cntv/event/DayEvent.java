/*
 * Holds one int, currentDay, in a public mutable field with no logic.
 */
package com.garlavo.android.cntv.event;

public class DayEvent {
    public int currentDay;
}
