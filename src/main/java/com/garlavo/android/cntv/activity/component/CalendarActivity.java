/*
 * Full-screen month picker that shows the chosen date, marks days that have games, and broadcasts
 * each chosen date. initComponent reads the starting date from the intent, selects it and fetches
 * that year's schedule, and a Handler replays the start date one second later.
 * onSelectedDateChanged updates the header, broadcasts ACTION_SCHEDULE_CALENDAR with a year,
 * month, day array, and finishes on every call after the first. Month changes call
 * requestUpdateSchedules, which starts a ScheduleDateTask for a year not yet requested, and each
 * result is merged into mLoadedSchedules and handed to the cell drawable.
 */
package com.garlavo.android.cntv.activity.component;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlavo.android.cntv.K;
import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.activity.CntvBaseActivity;
import com.garlavo.android.cntv.bean.schedule.GameDay;
import com.garlavo.android.cntv.bean.schedule.SearchDate;
import com.garlavo.android.cntv.bean.schedule.SearchDates;
import com.garlavo.android.cntv.util.CntvCalendarDrawerCreator;
import com.garlavo.android.cntv.util.ConstantValue;
import com.garlavo.android.cntv.util.IntegerCalendar;
import com.garlavo.android.cntv.util.SettingsUtil;
import com.garlavo.android.cntv.widget.CalendarDrawer;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.application.config.ConfigManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;

/**
 * The component activity that used to display calendar drawer
 */
public class CalendarActivity extends CntvBaseActivity implements
        CalendarDrawer.OnCalendarChangedListener, View.OnClickListener {

    private DateFormat mDateFormat;

    private DateFormat mDateFormatDay;

    private DateFormat mDateFormatWeek;

    private TextView mTvCalendarDay;

    private TextView mTvCalendarWeek;

    private TextView mTvCalendarYear;

    private ImageView mIvClose ;

    private TextView mTvGoToday ;

    private CalendarDrawer mCalendarDrawer;

    public CntvCalendarDrawerCreator.CntvCellDrawable mCellDrawable;

    private IntegerCalendar mIntegerCalendar;

    /**
     * Holds the years that have been requested or are in flight. A year is added in onPreExecute
     * and removed on a connection error or when its fetch is replaced before it ends.
     */
    private HashSet<String> mRequestedSchedules;

    /**
     * Day number to game count, merged from each finished fetch; it stays null until a fetch
     * returns a non-null result.
     */
    private SparseIntArray mLoadedSchedules;

    /**
     * The fetch currently running, or null once it finishes or fails; only one is kept at a time.
     */
    private ScheduleDateTask mScheduleDateTask;

    /**
     * The last selected date; the delayed message re-sends these three values through
     * onSelectedDateChanged.
     */
    private int mCalendarYear = 0;

    private int mCalendarMonth = 0;

    private int mCalendarDay = 0;

    /**
     * Lets the first onSelectedDateChanged call, normally the delayed replay of the start date,
     * broadcast without closing the screen.
     */
    private boolean isFirst = true;

    /**
     * Built along with the activity on the main thread, so the replay runs there; the message code
     * is ignored.
     */
    private Handler CalendarHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onSelectedDateChanged(mCalendarYear,mCalendarMonth,mCalendarDay,true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_activity_layout);
        initComponent();
    }

    private void initComponent(){
        mRequestedSchedules = new HashSet<String>();
        // Patterns come from string resources and use Locale.CHINA, so weekday and month names
        // follow that locale.
        mDateFormat = new SimpleDateFormat(getString(R.string.CALENDAR_DATE_FORMAT), Locale.CHINA);
        mDateFormatWeek = new SimpleDateFormat(getString(R.string.CALENDAR_DATE_FORMAT_WEEK), Locale.CHINA);
        mDateFormatDay = new SimpleDateFormat(getString(R.string.CALENDAR_DATE_FORMAT_DAY), Locale.CHINA);
        LinearLayout mCalendarContainer = (LinearLayout)findViewById(R.id.ll_calendar);
        mTvCalendarDay = (TextView)findViewById(R.id.tv_calendar_day);
        mTvCalendarWeek = (TextView)findViewById(R.id.tv_calendar_week);
        mTvCalendarYear = (TextView)findViewById(R.id.tv_calendar_year);
        mIvClose = (ImageView)findViewById(R.id.iv_close) ;
        mTvGoToday = (TextView)findViewById(R.id.tv_go_today);
        mTvGoToday.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        mIntegerCalendar = IntegerCalendar.getInstance();
        mCalendarDrawer = new CntvCalendarDrawerCreator(this).create();
        mCellDrawable = (CntvCalendarDrawerCreator.CntvCellDrawable) mCalendarDrawer.getCellDrawable();
        mCalendarContainer.addView(mCalendarDrawer);
        mCalendarDrawer.setBackgroundResource(R.color.colorPrimary);
        mCalendarDrawer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        // The intent must carry CALENDAR_ARRAY with at least three ints, read as year, month and
        // day.
        mCalendarYear = getIntent().getIntArrayExtra(ConstantValue.CALENDAR_ARRAY)[0];
        mCalendarMonth = getIntent().getIntArrayExtra(ConstantValue.CALENDAR_ARRAY)[1];
        mCalendarDay = getIntent().getIntArrayExtra(ConstantValue.CALENDAR_ARRAY)[2];
        mCalendarDrawer.select(mCalendarYear,mCalendarMonth,mCalendarDay);
        mIntegerCalendar.setDate(mCalendarYear,mCalendarMonth,mCalendarDay);
        mTvCalendarWeek.setText(mDateFormatWeek.format(mIntegerCalendar.getTime()));
        mTvCalendarYear.setText(mDateFormat.format(mIntegerCalendar.getTime()));
        mTvCalendarDay.setText(mDateFormatDay.format(mIntegerCalendar.getTime()));
        // Starts the fetch for the start year; one second later the replay broadcasts the start
        // date and clears isFirst.
        requestUpdateSchedules(mCalendarYear, mCalendarMonth);
        CalendarHandler.sendEmptyMessageDelayed(1,1000);
        // Grows each padding side by one pixel over the drawer's own padding.
        mCalendarDrawer.setPadding(mCalendarDrawer.getPaddingLeft() + 1,
                mCalendarDrawer.getPaddingTop() + 1,
                mCalendarDrawer.getPaddingRight() + 1,
                mCalendarDrawer.getPaddingBottom() + 1);
        mCalendarDrawer.setOnCalendarChangedListener(this);
    }

    @Override
    public void onCurrentMonthChanged(int year, int month) {
        requestUpdateSchedules(year, month);
    }

    @Override
    public void onSelectedDateChanged(int year, int month, int day, boolean fromUser) {
        mIntegerCalendar.setDate(year, month, day);
        mTvCalendarDay.setText(String.valueOf(day));
        mTvCalendarWeek.setText(mDateFormatWeek.format(mIntegerCalendar.getTime()));
        mTvCalendarYear.setText(mDateFormat.format(mIntegerCalendar.getTime()));
        mCalendarYear = year;
        mCalendarMonth = month;
        mCalendarDay = day;
        mCalendarDrawer.select(year,month,day);
        Intent intent = new Intent(Extras.key(K.BROADCAST.ACTION_SCHEDULE_CALENDAR));
        intent.putExtra(Extras.key(K.SCHEDULES.EXTRA_INTENT_DATA),new int[]{
                mCalendarYear, mCalendarMonth, mCalendarDay
        });
        sendBroadcast(intent);
        // Any selection after the first closes the screen, so picking a date or tapping the
        // go-today view hands the date to broadcast listeners and returns; the first call, usually
        // the one-second replay, keeps the screen open.
        if(isFirst){
            isFirst = false;
        }else{
            finish();
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()){
            case R.id.iv_close:
                finish();
                break;
            case R.id.tv_go_today:
                CalendarActivity.this.goToday();
                break;
        }
    }

    /**
     * Uses the device's current date, with the month as Calendar.MONTH gives it, and goes through
     * onSelectedDateChanged, so it broadcasts and, after the first selection, closes the screen.
     */
    private void goToday(){
        Calendar calendar = Calendar.getInstance() ;
        onSelectedDateChanged(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mScheduleDateTask != null) {
            mScheduleDateTask.destroy();
        }
    }

    /**
     * Destroys the current fetch but leaves mScheduleDateTask set; refreshScheduleDate overwrites
     * it right after.
     */
    private void destroyTask() {
        if (mScheduleDateTask != null) {
            mScheduleDateTask.destroy();
        }
    }

    /**
     * Refresh data
     */
    private void refreshScheduleDate(String date) {
        // A fetch being replaced gives up its year key first, so that year can be requested again
        // later, while the new year is added in onPreExecute.
        if (mScheduleDateTask != null) {
            mRequestedSchedules.remove(mScheduleDateTask.mDateString);
        }
        destroyTask();
        mScheduleDateTask = new ScheduleDateTask(date);
        mScheduleDateTask.execute();
    }

    private void requestUpdateSchedules(int year, int month) {
        String date = generateDateString(year, month);
        // Skips years already requested, so paging between months of the same year, or back to a
        // loaded year, starts no fetch.
        if (!mRequestedSchedules.contains(date)) {
            refreshScheduleDate(date);
        }
    }

    // schedules are requested per year; the month is not used
    private static String generateDateString(int year, int month) {
        return String.valueOf(year);
    }

    /**
     * Fetches the per-day game counts for one year; its callbacks update the activity fields it
     * shares with requestUpdateSchedules.
     */
    private class ScheduleDateTask extends BaseTask<SparseIntArray> {

        private final String mDateString;

        public ScheduleDateTask(String dateString) {
            mDateString = dateString;
        }

        @Override
        protected boolean onPreExecute(boolean fromUser) {
            // Returns whether the year was newly added, so the key is marked as requested before
            // any network call.
            return mRequestedSchedules.add(mDateString);
        }

        @Override
        protected SparseIntArray doInBackground() throws NotFoundException, ConnectionException, ParserException {
            // The URL comes from the "allDatesUrl" config entry for the user's category, with the
            // year filled in as the "date" parameter, and the response is parsed into SearchDates.
            SearchDates searchDates = CommonParser.parse(
                    ConfigManager.getValue("allDatesUrl", null,
                            SettingsUtil.getCategoryId(CalendarActivity.this), new String[]{"date", mDateString}),
                    new SearchDates());
            // Flattens every date's game days into day to count. Null entries, day 0 and
            // non-positive counts are skipped, a later entry for the same day overwrites an
            // earlier one, and null is returned when nothing qualifies. Example: game days (5, 2),
            // (0, 4), (9, 0) give {5: 2}.
            SparseIntArray result = null;
            SearchDate[] searchDateArray = searchDates.getSearchDates();
            if (searchDateArray != null && searchDateArray.length != 0) {
                for (SearchDate searchDate : searchDateArray) {
                    if (searchDate != null) {
                        GameDay[] gameDayArray = searchDate.getGameDays();
                        if (gameDayArray != null && gameDayArray.length != 0) {
                            for (GameDay gameDay : gameDayArray) {
                                if (gameDay != null) {
                                    int day = gameDay.getDay();
                                    if (day != 0) {
                                        int count = gameDay.getCount();
                                        if (count > 0) {
                                            if (result == null) {
                                                result = new SparseIntArray();
                                            }
                                            result.put(day, count);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return result;
        }

        @Override
        protected void onError(TaskError error, boolean fromUser) {
            // The reference is cleared only if no newer fetch has replaced this one.
            if (mScheduleDateTask == this) {
                mScheduleDateTask = null;
            }
            // Only a connection error frees the year so the next month change can retry it; after
            // any other error the year stays marked and is not fetched again.
            if (error == TaskError.CONNECTION_ERROR) {
                mRequestedSchedules.remove(mDateString);
            }
        }

        @Override
        protected void onPostExecute(SparseIntArray result, boolean fromUser) {
            if (mScheduleDateTask == this) {
                mScheduleDateTask = null;
            }

            // The first result is adopted as the map itself, even when null; later results are
            // copied in key by key, so a day key seen in two fetched years keeps the latest count.
            if (mLoadedSchedules == null) {
                mLoadedSchedules = result;
            } else if (result != null) {
                int size = result.size();
                for (int i = 0; i < size; i++) {
                    mLoadedSchedules.put(result.keyAt(i), result.valueAt(i));
                }
            }

            // The drawable gets the merged map, possibly null, and postInvalidate redraws the
            // drawer with the new marks.
            if (mCellDrawable != null) {
                mCellDrawable.setSchedules(mLoadedSchedules);
                mCalendarDrawer.postInvalidate();
            }
        }
    }

}
