/*
 * Pairs a date string with its array of GameDay entries, both read-only.
 */
package com.garlavo.android.cntv.bean.schedule;

public class SearchDate {
    private String date;
    private GameDay[] gameDays;

    public String getDate() {
        return date;
    }

    public GameDay[] getGameDays() {
        return gameDays;
    }
}
