/*
 * Shows a live-TV page made of a horizontal strip of dated titles around today and an EPG child
 * fragment for the chosen day. onCreate registers for DayEvent and starts a channel fetch. The
 * fetch's callback builds the singleton managers and opens the EPG for the current day.
 * onActivityCreated hides the main title bar menu, wires the title strip and fills it from the
 * configured schedule range. Clicking a title swaps the EPG fragment and carries over the last
 * reported time scroll position, while calendar month changes start a background task that merges
 * per-day schedule counts into mLoadedSchedules.
 */
package com.garlavo.android.cntv.fragment.component.tvlive;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlavo.android.cntv.K;
import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.activity.component.MainTitleBarMenu;
import com.garlavo.android.cntv.application.config.TVLiveConfiguration;
import com.garlavo.android.cntv.assist.AdapterLayout;
import com.garlavo.android.cntv.bean.schedule.GameDay;
import com.garlavo.android.cntv.bean.schedule.SearchDate;
import com.garlavo.android.cntv.bean.schedule.SearchDates;
import com.garlavo.android.cntv.bean.tvlive.Channels;
import com.garlavo.android.cntv.event.DayEvent;
import com.garlavo.android.cntv.fragment.CntvBaseContentFragment;
import com.garlavo.android.cntv.fragment.component.tvlive.manager.AlertManager;
import com.garlavo.android.cntv.fragment.component.tvlive.manager.ChannelManager;
import com.garlavo.android.cntv.fragment.component.tvlive.manager.ScheduleManager;
import com.garlavo.android.cntv.fragment.component.tvlive.manager.TypefaceManager;
import com.garlavo.android.cntv.util.CalendarUtil;
import com.garlavo.android.cntv.util.CntvCalendarDrawerCreator;
import com.garlavo.android.cntv.util.CommonUtil;
import com.garlavo.android.cntv.util.DeviceUtil;
import com.garlavo.android.cntv.util.IntegerCalendar;
import com.garlavo.android.cntv.util.SettingsUtil;
import com.garlavo.android.cntv.util.ViewUtil;
import com.garlavo.android.cntv.widget.AdapterHorizScrollView;
import com.garlavo.android.cntv.widget.CalendarDrawer;
import com.garlavo.android.cntv.widget.TitleView;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.fragment.BaseFragment;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

/**
 * Also serves as the calendar and title listener, keeping mIntegerCalendar in step with the user's
 * picks.
 */
public class TVLiveContentFragment extends CntvBaseContentFragment implements CalendarDrawer.OnCalendarChangedListener, TitleView.OnTitleChangeListener
{
    /**
     * Days shown before today when "scheduleRange" is missing or has fewer than two
     * comma-separated parts.
     */
    private static final int DEFAULT_REWIND_RANGE = 6;
    /**
     * Days shown after today under the same fallback.
     */
    private static final int DEFAULT_FORWARD_RANGE = 7;

    /**
     * Built by computeDates in date order, so the entry at mStartIndex is today's.
     */
    private final ArrayList<TitleItem> mItems = new ArrayList<TitleItem>();


    private AdapterHorizScrollView mTitleList;
    /**
     * Day value of the EPG now shown; it is reset to 0 in initScheduleDate, and showEPG does
     * nothing while the requested day equals it.
     */
    private int mCurrentDay;
    private DayConversion mDayConversion = TVLiveObjectFactory.getDayConversion();

    private IntegerCalendar mIntegerCalendar;

    private Calendar mCalendar;

    private CntvCalendarDrawerCreator.CntvCellDrawable mCellDrawable;

    /**
     * Number of title entries, computed as rewind days plus forward days plus one for today.
     */
    private int mCount;

    /**
     * Index of today's entry in mItems, equal to the rewind range.
     */
    private int mStartIndex;

    /**
     * Date keys whose fetch is running or has finished, so each key is requested once unless it is
     * unmarked again.
     */
    private HashSet<String> mRequestedSchedules = new HashSet<String>();
    /**
     * Merged day-to-count map; stays null until a task delivers a non-null result.
     */
    private SparseIntArray mLoadedSchedules;
    private ScheduleDateTask mScheduleDateTask;

    private MainTitleBarMenu mMainTitleBarMenu;

    /**
     * Last time scroll position reported by the EPG fragment, -1 until the first report; each new
     * EPG receives it.
     */
    private int mTimePosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is what lets DayEvent reach onEventMainThread.
        EventBus.getDefault().register(this);
        ChannelsProvider provider = new ChannelsProvider();
        // The result comes back through getChannelsDataBack, which builds the managers and opens
        // the first EPG.
        provider.getChannelsData(getChannelsDataBack);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mMainTitleBarMenu = new MainTitleBarMenu(getActivity());
        // Saving the visibility before hiding it lets onDestroy restore the menu as it was.
        mMainTitleBarMenu.backupVisibility();
        mMainTitleBarMenu.hide();

        // initComponent runs first so refreshDateTitles finds mTitleList and can notify its
        // adapter.
        initComponent();
        initScheduleDate();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; the restore that follows relies on
        // mMainTitleBarMenu having been set in onActivityCreated.
        EventBus.getDefault().unregister(this);
        mMainTitleBarMenu.restoreVisibility();
        super.onDestroy();
    }

    @Override
    protected int getLayout()
    {
        return R.layout.page_content_tv_live;
    }

    @Override
    protected String getQosPageName()
    {
        return "ChannelPage";
    }

    @Override
    protected String getQosProductId()
    {
        return "livechannel";
    }

    private void initScheduleDate(){
        mCurrentDay = 0;
        mCalendar = Calendar.getInstance(CommonUtil.getTimeZone());
        mIntegerCalendar = IntegerCalendar.getInstance();
        readScheduleRange();
        refreshDateTitles();
    }

    private void initComponent()
    {
        mTitleList = (AdapterHorizScrollView) getActivity().findViewById(R.id.tv_live_title_list);
        mTitleList.setOnItemClickListener(mOnItemClickListener);
        TitleAdapter adapter = new TitleAdapter();
        mTitleList.setAdapter(adapter);

        if(DeviceUtil.isPhone(getActivity())){
            // On phones the strip is shifted by the channel column width.
            mTitleList.setOffsetX(getResources().getDimensionPixelSize(R.dimen.tv_live_channel_width));
        }
    }

    private void hideSideBar(){
        View mSidebar = getActivity().findViewById(R.id.page_sidebar_container);
        if(mSidebar != null)
            mSidebar.setVisibility(View.GONE);
    }

    /**
     * Parses "rewind,forward" from config; a part that fails to parse becomes 0 and parts after
     * the second are ignored. For "3,4", mCount is 8 and mStartIndex is 3; with no value, mCount
     * is 14 and mStartIndex is 6.
     */
    private final void readScheduleRange()
    {
        int rewindRange = DEFAULT_REWIND_RANGE;
        int forwardRange = DEFAULT_FORWARD_RANGE;

        String value = ConfigManager.getValue("scheduleRange");

        if (value != null)
        {
            String[] splits = value.split(",");

            if (splits != null && splits.length >= 2)
            {
                rewindRange = ParseUtil.parseInt(splits[0], 0);
                forwardRange = ParseUtil.parseInt(splits[1], 0);
            }
        }

        mCount = rewindRange + forwardRange + 1;
        mStartIndex = rewindRange;
    }

    /**
     * EventBus calls this on the main thread for each posted DayEvent, rebuilding the titles
     * against the current time.
     */
    public void onEventMainThread(DayEvent event) {
        refreshDateTitles();
    }

    @Override
    protected void onSidebarChanged(boolean hasSidebar)
    {
        hideSideBar();
    }

    private void refreshDateTitles()
    {
        computeDates();

        // Before initComponent there is no strip yet, so only the items are rebuilt.
        if (mTitleList != null)
        {
            TitleAdapter adapter = (TitleAdapter) mTitleList.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void computeDates()
    {
        mItems.clear();
        long time = CalendarUtil.getCurrentTime();

        if (mCalendar != null)
        {
            mCalendar.setTimeInMillis(time);
            // Steps back to the first shown day; with defaults the list runs from today minus 6 to
            // today plus 7.
            mCalendar.add(Calendar.DAY_OF_MONTH, -mStartIndex);

            for (int i = 0; i < mCount; i++)
            {
                TitleItem item = new TitleItem();
                item.day = mDayConversion.convert(mCalendar.getTimeInMillis());
                Date date = mCalendar.getTime();
                // The formatter uses the default time zone, while mCalendar uses
                // CommonUtil.getTimeZone().
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                item.description = dateFormat.format(date);
                mItems.add(item);

                mCalendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    /**
     * Creates the singletons in this order. The schedule manager's current day uses the same
     * mDayConversion as the title items, so the day passed to showEPG can match a title's day.
     */
    private void initManagers(Channels channels){
        Context context = getActivity();
        TVLiveConfiguration.createInstance(context);
        ChannelManager.createInstance(context, channels);
        ScheduleManager.createInstance(context);

        ScheduleManager scheduleManager = ScheduleManager.getInstance();
        long currentTime = CalendarUtil.getCurrentTime();
        int currentDay = mDayConversion.convert(currentTime);
        scheduleManager.setCurrentDay(currentDay);

        AlertManager.createInstance(context);
        TypefaceManager.createInstance(context);
    }

    /**
     * Replaces the child fragment only when the day changes, picking the phone or tablet EPG and
     * passing the day plus mTimePosition. It then selects the title at index and refreshes the
     * adapter so the highlight follows mCurrentDay.
     */
    private void showEPG(int day, int index)
    {
        if (mCurrentDay != day)
        {
            mCurrentDay = day;
            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction trans = manager.beginTransaction();
            TVLiveEPGFragment_Base epgFragment;
            if(DeviceUtil.isPhone(getActivity())){
                epgFragment = new TVLiveEPGFragment();
            }else{
                epgFragment = new TVLiveEPGFragment_Tablet();
            }
            // Set before the commit so scroll changes in the new EPG flow back into mTimePosition.
            epgFragment.setOnTimePositionListener(mTimeChangedListener);
            Bundle arguments = new Bundle();
            arguments.putInt(Extras.key(K.SCHEDULE.DAY), day);
            arguments.putInt(Extras.key(K.SCHEDULE.POSITION), mTimePosition);
            epgFragment.setArguments(arguments);
            trans.replace(R.id.fragment_container, epgFragment);
            trans.commit();

            mTitleList.setSelection(index);
            TitleAdapter adapter = (TitleAdapter)mTitleList.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCurrentMonthChanged(int year, int month) {
        // The month passes through, but the request key is built from the year alone.
        requestUpdateSchedules(year, month);
    }

    @Override
    public void onSelectedDateChanged(int year, int month, int dayOfMonth, boolean fromUser) {
        // Only user picks move mIntegerCalendar, so programmatic selection does not feed back into
        // it.
        if (fromUser) {
            mIntegerCalendar.setDate(year, month, dayOfMonth);
        }
    }

    @Override
    public boolean onTitleSelected(int position, boolean fromUser) {
        // The return value mirrors fromUser.
        mIntegerCalendar.set(position);
        return fromUser;
    }

    @Override
    public void onDestroyView() {
        // Stops the running fetch along with the view.
        destroyTask();
        super.onDestroyView();
    }

    private void requestUpdateSchedules(int year, int month){
        String dateString = generateDateString(year, month);

        // Keys are year strings, so months 3 and 7 of the same year share a single fetch.
        if (!mRequestedSchedules.contains(dateString)){
            refreshScheduleDate(dateString);
        }
    }

    private void destroyTask(){
        if (mScheduleDateTask != null){
            // A fetch stopped before it ends unmarks its key, so it is requested again.
            mRequestedSchedules.remove(mScheduleDateTask.mDateString);
            mScheduleDateTask.destroy();
        }
    }

    private void refreshScheduleDate(String dateString){
        // Keeps at most one task; the previous one is stopped and its key unmarked first.
        destroyTask();
        mScheduleDateTask = new ScheduleDateTask(dateString);
        mScheduleDateTask.execute();
    }

    /**
     * Fetches per-day schedule counts for one date key and merges them into mLoadedSchedules on
     * completion.
     */
    private class ScheduleDateTask extends BaseFragment.BaseTask<SparseIntArray>{
        private final String mDateString;

        public ScheduleDateTask(String dateString){
            mDateString = dateString;
        }

        @Override
        protected boolean onPreExecute(boolean refreshing)
        {
            // Set.add returns false when the key is already marked, for example by a second task
            // for the same year; otherwise the key is now marked.
            if (!mRequestedSchedules.add(mDateString))
            {
                return false;
            } else{
                return true;
            }
        }

        @Override
        protected SparseIntArray doInBackground() throws NotFoundException, ConnectionException, ParserException
        {
            // The URL comes from the "allDatesUrl" config entry with the category id and a "date"
            // parameter set to the key.
            final String url = ConfigManager.getValue("allDatesUrl", null, SettingsUtil.getCategoryId(getActivity()), new String[]{"date", mDateString});
            SearchDates searchDates = CommonParser.parse(url, new SearchDates());
            SparseIntArray schedules = null;
            if (searchDates != null)
            {
                SearchDate[] dates = searchDates.getSearchDates();
                if (dates != null && dates.length != 0){
                    for (SearchDate date : dates){
                        if (date != null){
                            GameDay[] gameDays = date.getGameDays();
                            if (gameDays != null && gameDays.length != 0){
                                for (GameDay gameDay : gameDays){
                                   if (gameDay != null){
                                       int day = gameDay.getDay();
                                       // Entries with day 0 or a non-positive count are skipped,
                                       // and so are null entries at every level.
                                       if (day != 0){
                                           int count = gameDay.getCount();

                                           if (count > 0){
                                               // Allocated lazily, so the method returns null when
                                               // no day has a positive count.
                                               if (schedules == null){
                                                   schedules = new SparseIntArray();
                                               }

                                               schedules.put(day, count);
                                           }
                                       }
                                   }
                                }
                            }
                        }
                    }
                }
            }

            return schedules;
        }

        @Override
        protected void onError(TaskError e, boolean refreshing)
        {
            // The identity check stops an older task that finishes late from clearing a newer one.
            if (mScheduleDateTask == this) {
                mScheduleDateTask = null;
            }
            // Only connection errors unmark the key; after any other error the year stays marked
            // and is not requested again.
            if(e == TaskError.CONNECTION_ERROR){
                mRequestedSchedules.remove(mDateString);
            }
        }

        @Override
        protected void onPostExecute(SparseIntArray result, boolean refreshing)
        {
            if (mScheduleDateTask == this) {
                mScheduleDateTask = null;
            }
            // The first non-null map is adopted as is; later ones overwrite per day, so {5:2}
            // merged with {5:3, 9:1} gives {5:3, 9:1}.
            if (mLoadedSchedules == null){
                mLoadedSchedules = result;
            } else if (result != null){
                int count = result.size();

                for (int i = 0; i < count; i++){
                    mLoadedSchedules.put(result.keyAt(i), result.valueAt(i));
                }
            }

            // Pushes the merged counts to the calendar cells when a cell drawable is present.
            if (mCellDrawable != null){
                mCellDrawable.setSchedules(mLoadedSchedules);
            }
        }


    }

    /**
     * The month is ignored; (2023, 11) yields "2023".
     */
    private static String generateDateString(int year, int month){
        return String.valueOf(year);
    }

    /**
     * Binds mItems to the title strip, marking the entry whose day equals mCurrentDay.
     */
    private class TitleAdapter extends BaseAdapter
    {
        final LayoutInflater mInflater;

        TitleAdapter()
        {
            mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount()
        {
            return mItems.size();
        }

        @Override
        public TitleItem getItem(int position)
        {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                // Views are inflated only when none is offered for reuse.
                convertView = mInflater.inflate(R.layout.tv_live_title_item, parent, false);
            }

            TitleItem item = getItem(position);

            // Only the first title hides its separator.
            if (position == 0)
            {
                View separator = convertView.findViewById(R.id.separator);
                if (separator != null)
                {
                    separator.setVisibility(View.GONE);
                }
            }

            // Selection is derived from mCurrentDay on every bind, so notifyDataSetChanged is
            // enough to move the highlight.
            boolean isSelected = item.day == mCurrentDay;
            ViewUtil.setSelectionLevel(convertView, isSelected);

            TextView textView = (TextView) convertView.findViewById(R.id.description);
            textView.setText(item.description);
            return convertView;
        }
    }

    /**
     * Maps a clicked position to its item's day and index for showEPG.
     */
    private final AdapterLayout.OnItemClickListener mOnItemClickListener = new AdapterLayout.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterLayout layout, View view, int position)
        {
            TitleAdapter adapter = (TitleAdapter) layout.getAdapter();
            TitleItem item = adapter.getItem(position);
            showEPG(item.day, position);
        }
    };
    /**
     * Records the EPG's scroll position so the next day's EPG opens at the same time.
     */
    private final TVLiveEPGFragment_Base.OnTimePositionChanged mTimeChangedListener = new TVLiveEPGFragment_Base.OnTimePositionChanged() {
        @Override
        public void onTimePositionChanged(int scrollPosition) {
            mTimePosition = scrollPosition;
        }
    };
    /**
     * One title entry: a day value from mDayConversion and its "yyyy-MM-dd" label.
     */
    private static class TitleItem
    {
        int day;
        String description;
    }

    /**
     * initManagers must run before ScheduleManager.getInstance() here. The EPG then opens at
     * mStartIndex, which is today's slot in the strip.
     */
    private final ChannelsProvider.Callback getChannelsDataBack = new ChannelsProvider.Callback(){
        @Override
        public void onExecutionCompleted(Channels result){
            initManagers(result);
            showEPG(ScheduleManager.getInstance().getCurrentDay(), mStartIndex);
        }
    };
}
