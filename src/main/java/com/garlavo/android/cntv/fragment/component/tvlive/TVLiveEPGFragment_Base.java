/*
 * Base for the EPG fragments that keeps a local copy of the current time, the channel list, the
 * alert set and the shown day. These are filled in onViewCreated and then replaced by event-bus
 * events. Each onEvent updates its piece of state and then calls the matching abstract hook so a
 * subclass can redraw. Helpers look up schedules through ScheduleManager and classify a programme
 * by comparing it with the stored time. selectChannel records the chosen channel and opens the
 * parent fragment's details page. The getters rely on onViewCreated having run first.
 */
package com.garlavo.android.cntv.fragment.component.tvlive;

import android.os.Bundle;
import android.view.View;

import com.garlavo.android.cntv.K;
import com.garlavo.android.cntv.application.database.AlertDatabase;
import com.garlavo.android.cntv.bean.tvlive.ChannelDetails;
import com.garlavo.android.cntv.bean.tvlive.Channels;
import com.garlavo.android.cntv.bean.tvlive.Schedule;
import com.garlavo.android.cntv.event.AlertDataEvent;
import com.garlavo.android.cntv.event.ChannelsEvent;
import com.garlavo.android.cntv.event.ScheduleEvent;
import com.garlavo.android.cntv.event.TimeEvent;
import com.garlavo.android.cntv.fragment.CntvBaseContentFragment;
import com.garlavo.android.cntv.fragment.EventBusBaseFragment;
import com.garlavo.android.cntv.fragment.component.tvlive.manager.AlertManager;
import com.garlavo.android.cntv.fragment.component.tvlive.manager.ChannelManager;
import com.garlavo.android.cntv.fragment.component.tvlive.manager.ScheduleManager;
import com.garlavo.android.cntv.util.CalendarUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.HashMap;
import java.util.HashSet;

public abstract class TVLiveEPGFragment_Base extends EventBusBaseFragment {

    /**
     * Default rewind window of 12 hours in milliseconds, used when the dvrPlaybackTime config
     * entry is missing or empty.
     */
    private static final int DEFAULT_REWIND_GAME_DURATION = 12 * 60 * 60 * 1000;

    /**
     * One static instance shared by every call and every fragment: getEPGState overwrites and
     * returns it, so callers must read its fields before calling again.
     */
    private static final EPGState TEMP_STATE = new EPGState();

    private long mCurrentTime;

    /**
     * Replaced whole by each ChannelsEvent; getChannel and getChannelsCount index into it
     * directly.
     */
    private Channels.Channel[] mChannels;

    /**
     * Local snapshot of the alert set, rebuilt in resetAlerts and used by isAlerted.
     */
    private final HashSet<AlertDatabase.Alert> mAlerts = new HashSet<AlertDatabase.Alert>();

    protected String mSelectedChannelId;

    private int mDay;

    private long mRewindGameDuration;

    private OnTimePositionChanged mTimePositionChanged;

    /**
     * Holds the schedule event references for the shown day, keyed by event key, and is emptied
     * when the view is destroyed.
     */
    private final HashMap<String, Object> mReferences = new HashMap<String, Object>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mCurrentTime = CalendarUtil.getCurrentTime();

        mChannels = ChannelManager.getInstance().getChannels();

        mRewindGameDuration = formatGameRewindTime();

        readArguments();

        resetAlerts();
    }

    /**
     * Defaults to today's day from ScheduleManager; the argument overrides it only when present,
     * and getInt falls back to that same day when the key is missing.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        mDay = ScheduleManager.getInstance().getCurrentDay();
        if (arguments != null) {
            mDay = arguments.getInt(Extras.key(K.SCHEDULE.DAY), mDay);
        }
    }

    @Override
    public void onDestroyView() {
        mAlerts.clear();
        mReferences.clear();

        super.onDestroyView();
    }

    @Override
    protected final int getEventBusType() {
        return 1;
    }

    /**
     * 时间更新触发方法
     */
    public final void onEvent(TimeEvent event) {
        mCurrentTime = event.currentTime;
        onTimeChanged();
    }

    /**
     * 频道信息更新触发方法
     */
    public final void onEvent(ChannelsEvent event) {
        mChannels = event.channels;
        onChannelsChanged();
    }

    /**
     * 节目单更新触发方法
     */
    public final void onEvent(ScheduleEvent event) {
        // References are kept only for the shown day, but the hook is called for every schedule
        // event whatever its day.
        if (event.day == mDay) {
            mReferences.put(event.key, event.reference);
        }

        onScheduleChanged();
    }

    /**
     * 提醒数据更新触发方法
     */
    public final void onEvent(AlertDataEvent event) {
        resetAlerts();

        onAlertChanged();
    }

    /**
     * 回调：时间更新触发方法
     */
    protected abstract void onTimeChanged();

    /**
     * 回调：频道信息更新触发方法
     */
    protected abstract void onChannelsChanged();

    /**
     * 回调：节目单更新触发方法
     */
    protected abstract void onScheduleChanged();

    /**
     * 回调：提醒数据更新触发方法
     */
    protected abstract void onAlertChanged();

    protected final int getDay() {
        return mDay;
    }

    protected final long getCurrentTime() {
        return mCurrentTime;
    }

    protected final Channels.Channel getChannel(int index) {
        return mChannels[index];
    }

    protected final int getChannelsCount() {
        return mChannels.length;
    }

    /**
     * Schedule of the given channel for the shown day; null when ScheduleManager has no data for
     * it.
     */
    protected final Schedule.EPG[] getEPGs(Channels.Channel channel) {
        return getEPGs(channel, mDay);
    }

    /**
     * 获取指定频道、指定日期的节目单
     */
    protected final Schedule.EPG[] getEPGs(Channels.Channel channel, int day) {
        ScheduleManager manager = ScheduleManager.getInstance();
        Schedule schedule = manager.getData(channel, day);
        return schedule != null ? schedule.epgs : null;
    }

    /**
     * Permission 0 counts as enabled; any other value marks the channel as locked.
     */
    protected final boolean isEnabled(Channels.Channel channel) {
        return channel.getPermission() == 0;
    }

    /**
     * 获取节目的状态
     */
    protected final EPGState getEPGState(Schedule.EPG epg) {
        // Both boundaries count as current: a programme from 18:00 to 19:00 is current from 18:00
        // through 19:00. The rewind window is measured from the programme start. With the 12-hour
        // default, at 20:10 it is a rewind because 2 h 10 min since the start is within 12 h. At
        // 07:00 the next day it is expired because 13 h have passed. A future programme is
        // selectable but not enabled, and is marked alerted when its alert is in the local set.
        EPGState state = TEMP_STATE;
        long current = mCurrentTime;
        long start = epg.startTime;

        if (current >= start) {
            long end = epg.endTime;

            if (current <= end) {
                state.type = EPGState.TYPE_CURRENT;
                state.enabled = true;
                state.selectable = true;
            } else if (current - start <= mRewindGameDuration) {
                state.type = EPGState.TYPE_REWIND;
                state.enabled = true;
                state.selectable = true;
            } else {
                state.type = EPGState.TYPE_EXPIRED;
                state.enabled = false;
                state.selectable = false;
            }
        } else {
            if (isAlerted(epg)) {
                state.type = EPGState.TYPE_ALERTED;
            } else {
                state.type = EPGState.TYPE_UPCOMING;
            }
            state.enabled = false;
            state.selectable = true;
        }

        return state;
    }

    /**
     * Stores the channel id for row highlighting, then opens the details page with today's
     * schedule for the channel rather than the shown day's. The parent fragment must be a
     * CntvBaseContentFragment, and the method returns true on every path that finishes.
     */
    protected final boolean selectChannel(Channels.Channel channel) {
        mSelectedChannelId = channel.getId();

        Bundle argument = new Bundle();

        int currentDay = ScheduleManager.getInstance().getCurrentDay();
        Schedule.EPG[] EPGs = getEPGs(channel, currentDay);
        ChannelDetails detail = new ChannelDetails(channel, EPGs);
        argument.putSerializable(Extras.key(K.DETAILS.DETAILS), detail);

        CntvBaseContentFragment parent = (CntvBaseContentFragment) getParentFragment();
        parent.expandDetailsPage(argument);

        return true;
    }

    protected boolean isAlerted(Schedule.EPG epg) {
        // Compares the programme's computedAlert against the snapshot through HashSet lookup, that
        // is equals and hashCode.
        return mAlerts.contains(epg.computedAlert);
    }

    /**
     * Goes straight to AlertManager; the local set is not touched here and changes only when
     * resetAlerts runs.
     */
    protected void addAlert(Schedule.EPG epg) {
        AlertManager.getInstance().add(epg.computedAlert);
    }

    protected void removeAlert(Schedule.EPG epg) {
        AlertManager.getInstance().remove(epg.computedAlert);
    }

    public void setOnTimePositionListener(OnTimePositionChanged listener) {
        mTimePositionChanged = listener;
    }

    protected void notifyTimePositionChanged(int position) {
        if (mTimePositionChanged != null) {
            mTimePositionChanged.onTimePositionChanged(position);
        }
    }

    /**
     * Copies the manager's set into the local one; a null result leaves the local set empty.
     */
    private void resetAlerts() {
        mAlerts.clear();
        HashSet<AlertDatabase.Alert> alerts = AlertManager.getInstance().get();
        if (alerts != null) {
            mAlerts.addAll(alerts);
        }
    }

    /**
     * The config value is read as hours, possibly fractional: "1.5" gives 1.5 × 3,600,000 =
     * 5,400,000 ms. A non-numeric value makes Float.valueOf throw NumberFormatException.
     */
    private long formatGameRewindTime() {
        String dvrPlaybackTime = ConfigManager.getValue("dvrPlaybackTime");
        if (dvrPlaybackTime != null && dvrPlaybackTime.length() > 0) {
            return (long) (Float.valueOf(dvrPlaybackTime) * 60 * 60 * 1000);
        } else {
            return DEFAULT_REWIND_GAME_DURATION;
        }
    }

    public interface OnTimePositionChanged {

        void onTimePositionChanged(int position);

    }

    /**
     * The type says which of five phases a programme is in. The enabled flag gives whether its
     * title is drawn active, and selectable gives whether its row can be clicked.
     */
    protected static final class EPGState {

        public static final int TYPE_EXPIRED = 0;

        public static final int TYPE_REWIND = 1;

        public static final int TYPE_CURRENT = 2;

        public static final int TYPE_UPCOMING = 3;

        public static final int TYPE_ALERTED = 4;

        public int type;

        public boolean enabled;

        public boolean selectable;

    }

}
