/*
 * Serializable snapshot of one channel schedule entry, copying a Schedule.EPG's computed schedule
 * time, its textE as the title, and its GMT start and end times. Setters change these copies
 * without touching the source EPG.
 */
package com.garlavo.android.cntv.bean.tvlive;

import java.io.Serializable;

public class ChannelProgram implements Serializable {
    private static final long serialVersionUID = -4379155485644886643L;
    private String mScheduleTime;
    private String mTitle;
    private long mStartTimeGMT; // 节目的开始
    private long mEndTimeGMT; // 节目的结束

    /**
     * Values are taken once here, so later changes to the EPG are not seen; a null program throws
     * NullPointerException.
     */
    public ChannelProgram(Schedule.EPG program) {
        mScheduleTime = program.computedSchedulTime;
        mTitle = program.textE;
        mStartTimeGMT = program.startTimeGMT;
        mEndTimeGMT = program.endTimeGMT;
    }

    public String getScheduleTime() {
        return mScheduleTime;
    }

    public void setScheduleTime(String scheduleTime) {
        mScheduleTime = scheduleTime;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public long getStartTimeGMT() {
        return mStartTimeGMT;
    }

    public void setStartTimeGMT(long startTimeGMT) {
        mStartTimeGMT = startTimeGMT;
    }

    public long getEndTimeGMT() {
        return mEndTimeGMT;
    }

    public void setEndTimeGMT(long endTimeGMT) {
        mEndTimeGMT = endTimeGMT;
    }
}
