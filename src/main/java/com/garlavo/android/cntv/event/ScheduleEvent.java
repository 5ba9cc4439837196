/*
 * Schedule event base carrying a day, a key and an untyped reference; ItemEvent adds one channel
 * with one schedule, MergedEvent one channel with a schedule array.
 */
package com.garlavo.android.cntv.event;

import com.garlavo.android.cntv.bean.tvlive.Channels;
import com.garlavo.android.cntv.bean.tvlive.Schedule;

public class ScheduleEvent {

    public int day;
    public String key;
    /**
     * Typed Object, so any value can be attached and receivers must cast it themselves.
     */
    public Object reference;

    public static class ItemEvent extends ScheduleEvent {

        public Channels.Channel channel;
        public Schedule schedule;

    }

    public static class MergedEvent extends ScheduleEvent {

        public Channels.Channel channel;
        public Schedule[] schedules;

    }

}
