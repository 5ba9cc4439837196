/*
 * Holds one long, currentTime, in a public mutable field with no logic.
 */
package com.garlavo.android.cntv.event;

public class TimeEvent {
    public long currentTime;
}
