/*
 * Holds a day value and its count, exposed through read-only getters.
 */
package com.garlavo.android.cntv.bean.schedule;

public class GameDay {
    private int count;
    private int day;

    public int getDay() {
        return day;
    }

    public int getCount() {
        return count;
    }
}
