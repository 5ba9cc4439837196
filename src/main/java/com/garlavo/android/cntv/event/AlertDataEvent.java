/*
 * Plain data holder pairing a global flag with a day number, without logic.
 */
package com.garlavo.android.cntv.event;

public class AlertDataEvent {
    public boolean global;
    public int day;
}
