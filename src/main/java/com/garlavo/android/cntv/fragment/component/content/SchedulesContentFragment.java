/*
 * Pairs a horizontal strip of day cells with a swipeable pager of per-day schedule pages, where
 * each index in both maps to a day through the shared IntegerCalendar. A swipe, a tap on a strip
 * cell or a calendar-changed broadcast changes the pager page, and onPageSelected then marks that
 * cell as current and scrolls the strip to it. Each page is a ScheduleDetailFragment that receives
 * this fragment's arguments plus its own date string. Every index lookup moves the shared
 * calendar, so its state reflects the last lookup, not necessarily the selected day.
 */
package com.garlavo.android.cntv.fragment.component.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.android.cntv.K;
import com.garlavo.android.cntv.R;
import android.support.v4.app.FragmentPagerAdapter;
import com.garlavo.android.cntv.fragment.component.CNTVBaseTrackingFragment;
import com.garlavo.android.cntv.fragment.component.ScheduleDetailFragment;
import com.garlavo.android.cntv.util.IntegerCalendar;
import com.garlavo.android.cntv.util.ReceiverHelper;
import com.garlavo.android.cntv.widget.CStickyRecyclerHeadersDecoration;
import com.garlavo.common.application.extra.Extras;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SchedulesContentFragment extends CNTVBaseTrackingFragment {

    /**
     * Both adapters report this count, so a pager page index and a strip cell index always name
     * the same day.
     */
    private static final int MAX_SIZE = 3650;
    private ViewPager mViewPager;
    private DateAdapter mDateAdapter;
    /**
     * Shared and mutable: getDate, getItem, onPageSelected and getCurrentDate all call
     * set(position) on it before reading, so callers must set it before each read.
     */
    public IntegerCalendar mIntegerCalendar;
    private RecyclerView mDateRecyclerView;
    /**
     * Day distance of a jump requested by the broadcast receiver; onPageSelected uses it to choose
     * a smooth or instant strip scroll and then resets it to 0, so swipes and taps count as 0 and
     * scroll smoothly.
     */
    private int mOffsetDay;

    @Override
    protected int getLayout() {
        return R.layout.fragment_schedules_content;
    }

    @Override
    protected String getPageName() {
        return "SchedulePage";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroyView, so each view lifetime holds one
        // registration.
        ReceiverHelper.registerScheduleCalendarChanged(getActivity(), mCalendarReceiver);
        initComponent(view);
    }

    @Override
    public void onDestroyView() {
        ReceiverHelper.unregister(getActivity(), mCalendarReceiver);
        super.onDestroyView();
    }

    /**
     * Moves the calendar to the highlighted strip position before reading, since other lookups may
     * have left it elsewhere; the array order year, month, day matches what the receiver reads
     * back from a broadcast; needs initComponent to have run.
     */
    public int[] getCurrentDate() {
        mIntegerCalendar.set(mDateAdapter.mCurrentPosition);
        return new int[]{
                mIntegerCalendar.get(Calendar.YEAR),
                mIntegerCalendar.get(Calendar.MONTH),
                mIntegerCalendar.get(Calendar.DATE)
        };
    }

    private void initComponent(View view) {
        mIntegerCalendar = IntegerCalendar.getInstance();
        mDateAdapter = new DateAdapter();

        CStickyRecyclerHeadersDecoration headersDecor = new CStickyRecyclerHeadersDecoration(mDateAdapter);
        // notifyDataSetChanged in onPageSelected fires onChanged here, which drops the cached
        // sticky month headers so they rebind for the new positions.
        mDateAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecor.invalidateHeaders();
            }
        });

        mDateRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mDateRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mDateRecyclerView.setAdapter(mDateAdapter);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        // The listener is set before the adapter and the first setCurrentItem, so the initial
        // selection also goes through onPageSelected and highlights the starting cell.
        mViewPager.setAdapter(new SchedulesPagerAdapter());
        mViewPager.setCurrentItem(mIntegerCalendar.getCurrent());
        // After onPageSelected: the jump stops its smooth scroll, which before the first layout
        // would lay the strip out at zero size and lose the position.
        mDateRecyclerView.scrollToPosition(mIntegerCalendar.getCurrent());
    }

    private class SchedulesPagerAdapter extends FragmentPagerAdapter {

        public SchedulesPagerAdapter() {
            super(getChildFragmentManager());
        }

        @Override
        public int getCount() {
            return MAX_SIZE;
        }

        @Override
        public Fragment getItem(int position) {
            // Sets the shared calendar to this page's index only to get its date string; the
            // arguments are a new Bundle built from this fragment's arguments, so adding the date
            // leaves the parent's Bundle unchanged.
            mIntegerCalendar.set(position);
            ScheduleDetailFragment fragment = new ScheduleDetailFragment();
            Bundle arguments = new Bundle(getArguments());
            arguments.putString(Extras.key(K.SCHEDULES.DATE_STRING), mIntegerCalendar.getDateString());
            fragment.setArguments(arguments);
            return fragment;
        }
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            mIntegerCalendar.set(position);
            mDateAdapter.setPosition(position);
            mDateAdapter.notifyDataSetChanged();

            // Jumps of up to 14 days animate and longer ones jump directly; for example a
            // broadcast moving from page 100 to 130 gives an offset of 30 and an instant scroll,
            // while a swipe leaves 0 and scrolls smoothly.
            if(Math.abs(mOffsetDay) <= 14){
                mDateRecyclerView.smoothScrollToPosition(position);
            } else {
                mDateRecyclerView.scrollToPosition(position);
            }
            mOffsetDay = 0;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Backs the date strip and its sticky month headers, and is also the click listener for every
     * cell.
     */
    private class DateAdapter extends RecyclerView.Adapter<Holder> implements StickyRecyclerHeadersAdapter<HeaderHolder>, View.OnClickListener {

        private LayoutInflater mLayoutInflater = LayoutInflater.from(getActivity());
        /**
         * Index of the highlighted cell; it is set only from onPageSelected, so it follows the
         * pager.
         */
        private int mCurrentPosition;

        public DateAdapter() {
        }

        public void setPosition(int pos) {
            mCurrentPosition = pos;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(mLayoutInflater.inflate(R.layout.comp_schedule_date, parent, false), this);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            holder.setData(getDate(position), position, position == mCurrentPosition);
        }

        @Override
        public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return new HeaderHolder(mLayoutInflater.inflate(R.layout.comp_schedule_date_header, parent, false));
        }

        @Override
        public void onBindHeaderViewHolder(HeaderHolder holder, int position) {
            holder.setData(getDate(position));
        }

        @Override
        public long getHeaderId(int position) {
            // Date.getMonth returns 0 to 11, so neighbouring cells in the same month share a
            // header id and a new header starts where the month changes, including December to
            // January.
            return getDate(position).getMonth();
        }

        @Override
        public int getItemCount() {
            return MAX_SIZE;
        }

        /**
         * Has the side effect of moving the shared calendar to the given position.
         */
        private Date getDate(int position) {
            mIntegerCalendar.set(position);
            return mIntegerCalendar.getTime();
        }

        @Override
        public void onClick(View v) {
            // The tag is the position stored by Holder.setData; changing the pager page leads back
            // to onPageSelected, which moves the highlight.
            mViewPager.setCurrentItem((Integer) v.getTag());
        }
    }


    private class HeaderHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private DateFormat mMonthFormat;

        public HeaderHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            // Pattern "M" gives the unpadded month number, for example 3, which is put into the
            // header string resource.
            mMonthFormat = new SimpleDateFormat("M", Locale.getDefault());
        }

        private void setData(Date date) {
            title.setText(getString(R.string.SCHEDULE_DATE_FORMAT_HEADER, mMonthFormat.format(date)));
        }
    }


    private class Holder extends RecyclerView.ViewHolder {
        private TextView mDate;
        private TextView mWeek;
        private DateFormat mDayFormat;
        private DateFormat mWeekFormat;

        public Holder(View itemView, View.OnClickListener listener) {
            super(itemView);
            itemView.setOnClickListener(listener);
            mDate = (TextView) itemView.findViewById(R.id.date);
            mWeek = (TextView) itemView.findViewById(R.id.week);
            mDayFormat = new SimpleDateFormat(getString(R.string.SCHEDULE_DATE_FORMAT), Locale.US);
            // The day text uses the resource pattern in the US locale, while the weekday is the
            // full name in the Chinese locale.
            mWeekFormat = new SimpleDateFormat("EEEE", Locale.CHINA);
        }

        private void setData(Date date, int position, boolean isCurrentDay) {
            // DateAdapter.onClick reads this tag to pick the pager page.
            itemView.setTag(position);
            itemView.setSelected(isCurrentDay);

            mDate.setText(mDayFormat.format(date));
            mDate.setSelected(isCurrentDay);

            mWeek.setText(mWeekFormat.format(date));
            mWeek.setSelected(isCurrentDay);
        }
    }

    private BroadcastReceiver mCalendarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Read before setDate moves the calendar, so the offset compares the old page with the
            // new target.
            int lastPosition = mViewPager.getCurrentItem();
            // Indices 0, 1 and 2 are read as year, month and day, the same order getCurrentDate
            // produces.
            int[] date = intent.getIntArrayExtra(Extras.key(K.SCHEDULES.EXTRA_INTENT_DATA));
            mIntegerCalendar.setDate(date[0], date[1], date[2]);
            mOffsetDay = mIntegerCalendar.getCurrent() - lastPosition;
            // No animation is used here; onPageSelected then picks the strip scroll style from
            // mOffsetDay.
            mViewPager.setCurrentItem(mIntegerCalendar.getCurrent(), false);
        }
    };
}
