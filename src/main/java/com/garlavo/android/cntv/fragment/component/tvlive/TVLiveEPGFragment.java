/*
 * Shows a grid of TV channels against 48 half-hour slots of one day, with one slot chosen at a
 * time. The horizontal time strip and the channel list are both driven by mCurrentTime. Picking a
 * slot, either by tapping the strip or by flinging the list sideways, goes through selectTime.
 * That method redraws both adapters so each channel row shows the programme that overlaps the
 * chosen slot. The base class supplies channels, schedules and EPG states, and calls the
 * on*Changed hooks, which rebuild the list.
 */
package com.garlavo.android.cntv.fragment.component.tvlive;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.android.cntv.K;
import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.assist.AdapterLayout;
import com.garlavo.android.cntv.assist.HorizFlingAssit;
import com.garlavo.android.cntv.bean.tvlive.Channels;
import com.garlavo.android.cntv.bean.tvlive.Schedule;
import com.garlavo.android.cntv.fragment.component.tvlive.manager.ScheduleManager;
import com.garlavo.android.cntv.util.CalendarUtil;
import com.garlavo.android.cntv.util.ViewUtil;
import com.garlavo.android.cntv.widget.AdapterHorizScrollView;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.ArrayList;

public class TVLiveEPGFragment extends TVLiveEPGFragment_Base {

    /**
     * Width of one time slot in milliseconds (30 minutes); also the divisor that maps a time
     * offset within a day to a slot index.
     */
    public static final int TIME_MILLIS_ITEM = 30 * 60 * 1000;

    private static final String HOUR_0 = "0";

    /**
     * Base time of the shown day as returned by ScheduleManager.convertTime; slot offsets are
     * added to it to compare with EPG start and end times.
     */
    private long mStartTime;

    /**
     * Slot currently highlighted. TimeAdapter compares each position with its index, and
     * getCurrentEPG reads its range, so it must be set before either adapter draws.
     */
    private TimeItem mCurrentTime;

    private LayoutInflater mInflater;

    /**
     * Built once per fragment: 48 slots covering 0:00 to 24:00, with positions equal to their
     * index.
     */
    private final ArrayList<TimeItem> mTimeItems = TimeItem.createList();

    private AdapterHorizScrollView mTimeList;
    private ListView mScheduleList;

    private AdapterLayout.OnItemClickListener mOnItemClickListener_Time = new AdapterLayout.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterLayout parent, View view, int position) {
            selectTime(position);
        }
    };

    /**
     * Marks the tapped row selected at once; later redraws keep it selected through
     * mSelectedChannelId, which selectChannel sets.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener_Schedule = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            view.setSelected(true);

            ScheduleAdapter adapter = (ScheduleAdapter) parent.getAdapter();
            Channels.Channel c = adapter.getItem(position);
            if (c != null) {
                selectChannel(c);
            }
        }
    };

    /**
     * The fling offset is added to the current slot index. A result outside 0..47 is ignored by
     * selectTime, so flinging past either end does nothing.
     */
    private HorizFlingAssit.OnFlingListener mOnFlingListener = new HorizFlingAssit.OnFlingListener() {
        @Override
        public void onFling(int offset) {
            selectTime(mCurrentTime.index + offset);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tv_live_epg, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super runs first because it reads the day argument that getDay returns below.
        super.onViewCreated(view, savedInstanceState);

        mStartTime = ScheduleManager.getInstance().convertTime(getDay());
        // mCurrentTime and mInflater must be ready before initComponent, because setSelection and
        // both adapters use them.
        mCurrentTime = getDefaultTime();
        mInflater = LayoutInflater.from(getActivity());
        initComponent(view);
    }

    /**
     * Uses the slot position from the arguments when it lies within the slot list. Bundle.getInt
     * yields 0 for a missing key, so the fallback runs only for a negative or too-large position.
     */
    private TimeItem getDefaultTime() {
        int currentDay = ScheduleManager.getInstance().getCurrentDay();
        Bundle arguments = getArguments();

        TimeItem item;
        int position = arguments.getInt(Extras.key(K.SCHEDULE.POSITION));
        if (position >= 0 && position < mTimeItems.size()) {
            item = mTimeItems.get(position);
        } else {
            // Fall back to the time slot containing the current time of today
            long current = CalendarUtil.getCurrentTime();
            long offset = current - ScheduleManager.getInstance().convertTime(currentDay);
            // Integer division floors the offset, for example 9:45 is 35,100,000 ms, and
            // 35,100,000 / 1,800,000 = 19, which is the 9:30 slot.
            item = mTimeItems.get((int) (offset / TIME_MILLIS_ITEM));
        }

        return item;
    }

    private void initComponent(View view) {
        mTimeList = (AdapterHorizScrollView) view.findViewById(R.id.tv_live_epg_time);
        mTimeList.setOnItemClickListener(mOnItemClickListener_Time);
        mTimeList.setAdapter(new TimeAdapter());
        // The offset is the channel column width, so the time strip lines up with the schedule
        // area beside the channel logos.
        mTimeList.setOffsetX(getResources().getDimensionPixelSize(R.dimen.tv_live_channel_width));
        mTimeList.setSelection(mCurrentTime.index);

        mScheduleList = (ListView) view.findViewById(R.id.schedule_epg_list);
        mScheduleList.setOnItemClickListener(mOnItemClickListener_Schedule);
        mScheduleList.setAdapter(new ScheduleAdapter());

        HorizFlingAssit flingAssit = new HorizFlingAssit(getActivity());
        flingAssit.setOnFlingListener(mOnFlingListener);
        // Sideways flings on the channel list are turned into slot changes through
        // mOnFlingListener.
        flingAssit.bindView(mScheduleList);
    }

    @Override
    protected void onTimeChanged() {
    }

    @Override
    protected void onChannelsChanged() {
        // Channel, schedule and alert changes all redraw the list, so each row recomputes its
        // programme and state.
        refreshSchedule();
    }

    @Override
    protected void onScheduleChanged() {
        refreshSchedule();
    }

    @Override
    protected void onAlertChanged() {
        refreshSchedule();
    }

    /**
     * Order matters: the listener is told first, then mCurrentTime changes. Redrawing the time
     * adapter recolours the highlighted slot, and refreshing the schedule makes each row look up
     * the programme for the new slot.
     */
    private void selectTime(int index) {
        TimeAdapter adapter = (TimeAdapter) mTimeList.getAdapter();
        if (index >= 0 && index < adapter.getCount()) {
            notifyTimePositionChanged(index);

            mCurrentTime = adapter.getItem(index);
            mTimeList.setSelection(index);

            adapter.notifyDataSetChanged();
            refreshSchedule();
        }

    }

    private void refreshSchedule() {
        // Events from the base class can arrive before initComponent has run, when mScheduleList
        // is still null.
        if (mScheduleList != null) {
            ((BaseAdapter) mScheduleList.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Returns the first programme in array order that overlaps the chosen slot. A programme
     * starting before the slot matches if it ends after the slot start; otherwise it matches if it
     * starts before the slot end. For slot 20:00 to 20:30, a programme from 19:45 to 20:15 matches
     * by the first test and one from 20:10 to 21:00 by the second. One starting exactly at 20:30
     * does not match. The result is null when the channel has no schedule or nothing overlaps.
     */
    private Schedule.EPG getCurrentEPG(Channels.Channel channel) {
        Schedule.EPG[] epgs = getEPGs(channel);
        if (epgs != null) {
            TimeItem item = mCurrentTime;
            long startTime = mStartTime + item.startTime;
            long endTime = mStartTime + item.endTime;
            for (Schedule.EPG epg : epgs) {
                if (epg.startTime < startTime
                        ? epg.endTime > startTime
                        : epg.startTime < endTime) {
                    return epg;
                }
            }
        }

        return null;
    }

    private static class TimeItem {

        static ArrayList<TimeItem> createList() {
            ArrayList<TimeItem> list = new ArrayList<TimeItem>();

            // The end time is clamped to 24 hours; since a day divides evenly into 30-minute
            // slots, every slot is a full 30 minutes.
            for (int startTime = 0, endTime = startTime + TIME_MILLIS_ITEM, index = 0; startTime < 24 * 60 * 60 * 1000; startTime = endTime, endTime = Math
                    .min(endTime + TIME_MILLIS_ITEM, 24 * 60 * 60 * 1000), ++index) {
                list.add(new TimeItem(index, startTime, endTime));
            }

            return list;
        }

        final String name;

        final int index;

        final int startTime;

        final int endTime;

        private TimeItem(int index, int startTime, int endTime) {
            this.index = index;
            this.startTime = startTime;
            this.endTime = endTime;
            this.name = generateName(startTime);
        }

        /**
         * Formats the slot start as hour and two-digit minutes with no hour padding, for example
         * 5,400,000 ms is 90 minutes, which gives "1:30", and 0 gives "0:00".
         */
        private static String generateName(int startTime) {
            int total = startTime / 60000;
            int hour = total / 60;
            int minute = total % 60;

            String sMinute = formatTime(minute, HOUR_0);

            return hour + ":" + sMinute;
        }

        /**
         * Left-pads values below 10 with the fill string, so 0 becomes "00" and 30 stays "30".
         */
        private static String formatTime(int time, String fill) {
            if (time >= 10) {
                return String.valueOf(time);
            } else {
                return fill + time;
            }
        }

    }

    /**
     * Text and background colours are loaded once here; getView only switches between the selected
     * and normal pair depending on whether the position equals mCurrentTime.index.
     */
    private class TimeAdapter extends BaseAdapter {

        private final ColorStateList mNormalColor;

        private final int mNormalBackgroundColor;

        private final ColorStateList mSelectedColor;

        private final int mSelectedBackgroundColor;

        public TimeAdapter() {
            Resources resources = getResources();
            mNormalColor = resources.getColorStateList(R.color.tv_live_epg_time_text_normal_state);
            mNormalBackgroundColor = resources.getColor(R.color.tv_live_epg_time_normal_background);

            mSelectedColor = resources.getColorStateList(R.color.tv_live_epg_time_text_selected_state);
            mSelectedBackgroundColor = resources.getColor(R.color.tv_live_epg_selected_background);
        }

        @Override
        public int getCount() {
            return mTimeItems.size();
        }

        @Override
        public TimeItem getItem(int position) {
            return mTimeItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused as they are; the text and both colours are reset on every
            // call, so no state from a previous slot survives.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.tv_live_epg_time_item, parent, false);
            }

            TextView time = (TextView) convertView.findViewById(R.id.time);
            time.setText(getItem(position).name);
            if (position == mCurrentTime.index) {
                time.setTextColor(mSelectedColor);
                time.setBackgroundColor(mSelectedBackgroundColor);
            } else {
                time.setTextColor(mNormalColor);
                time.setBackgroundColor(mNormalBackgroundColor);
            }

            return convertView;
        }

    }

    /**
     * Its rows and items come straight from the base class channel array, so its count follows
     * whatever ChannelsEvent last delivered.
     */
    private class ScheduleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return getChannelsCount();
        }

        @Override
        public Channels.Channel getItem(int position) {
            return getChannel(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.tv_live_epg_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Channels.Channel channel = getItem(position);

            // The selection is restored from the stored channel id because recycled row views
            // would otherwise keep another row's selected state.
            boolean isChannelSelected = channel.getId().equals(mSelectedChannelId);
            convertView.setSelected(isChannelSelected);

            // The lock icon shows for channels whose permission is not 0.
            boolean enabled = TVLiveEPGFragment.this.isEnabled(channel);
            if (enabled) {
                holder.lock.setVisibility(View.GONE);
            } else {
                holder.lock.setVisibility(View.VISIBLE);
            }

            // Passes 0 for even rows and 1 for odd rows.
            ViewUtil.setImageLevel(convertView, position % 2);

            fetchThemedImage(createLogoUrlForChannel(channel), holder.channel);

            // Defaults apply when the channel has no programme in the slot: the row is disabled,
            // the alert icon is hidden and the title is cleared.
            boolean viewEnabled = false;
            int alertedVisibility = View.GONE;
            String title = null;

            Schedule.EPG epg = getCurrentEPG(channel);
            if (epg != null) {
                // getEPGState returns one shared object, so its fields are read here before any
                // further call overwrites them.
                EPGState state = getEPGState(epg);
                // The row is clickable when the state is selectable: current, rewindable or
                // upcoming programmes.
                viewEnabled = state.selectable;
                if (state.type == EPGState.TYPE_ALERTED) {
                    alertedVisibility = View.VISIBLE;
                }

                title = epg.computedTitle;

                // The title is drawn enabled only for a current or rewindable programme on a
                // channel with permission 0.
                boolean z = state.enabled
                        && enabled;
                holder.title.setEnabled(z);
            }

            convertView.setEnabled(viewEnabled);

            holder.alerted.setVisibility(alertedVisibility);
            holder.title.setText(title);

            return convertView;
        }

        private String createLogoUrlForChannel(Channels.Channel c) {
            // Looks up the channelLogoUrl config entry, with no default, passing the channel id
            // under the channelId key.
            return ConfigManager.getValue("channelLogoUrl", null, new String[][]{
                    {"channelId", c.getId()}
            });
        }

        /**
         * Caches the four child views of a row and is stored as the row's tag, so recycled rows
         * skip the findViewById lookups.
         */
        private class ViewHolder {

            final View lock;

            final View alerted;

            final TextView title;

            final ImageView channel;

            public ViewHolder(View v) {
                lock = v.findViewById(R.id.lock);
                alerted = v.findViewById(R.id.alerted);
                title = (TextView) v.findViewById(R.id.title);
                channel = (ImageView) v.findViewById(R.id.channel);
            }

        }

    }

}
