/*
 * Loads a channel's program guide for today and tomorrow from a configured feed URL and merges the
 * two parsed lists into one ChannelPrograms, which is kept on the task and passed to the Callback.
 * doInBackground parses only while nothing is cached, so a later run of the same instance reuses
 * the merged guide and only resets its live state. onPostExecute and onError just forward to the
 * Callback.
 */
package com.garlavo.android.cntv.component;

import com.garlavo.android.cntv.bean.tvlive.ChannelPrograms;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.application.config.ConfigManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ChannelEPGTask extends Task<ChannelPrograms> {

    private String mChannelId = null;
    /**
     * Cached merged guide; once set, later runs of this instance skip both feed requests.
     */
    private ChannelPrograms mChannelPrograms = null;
    private Callback mCallback = null;

    public ChannelEPGTask(TaskContext context, String channelId, Callback callback) {
        super(context);
        mChannelId = channelId;
        mCallback = callback;
    }

    @Override
    protected boolean onPreExecute(boolean refreshing) {
        return true;
    }

    @Override
    protected ChannelPrograms doInBackground() throws NotFoundException, ConnectionException,
            ParserException {
        // Both days are fetched and parsed in turn; an exception from either parse propagates out
        // and leaves the cache empty.
        if (mChannelPrograms == null) {
            // get today's epg
            ChannelPrograms todayChPrograms = CommonParser.parse(getTodayFeedUrl(mChannelId),
                    new ChannelPrograms());
            todayChPrograms.initialize(true);
            // get tomorrows' epg
            ChannelPrograms tomorrowChPrograms = CommonParser.parse(getTomorrowFeedUrl(mChannelId),
                    new ChannelPrograms());
            tomorrowChPrograms.initialize(false);

            // If either day's list is null the cache stays null, null is returned and validate
            // rejects it, so the next run fetches both days again.
            if (todayChPrograms.getPrograms() != null && tomorrowChPrograms.getPrograms() != null) {
                mChannelPrograms = new ChannelPrograms(todayChPrograms, tomorrowChPrograms);
            }
        }
        // Runs on every call, including when the cached guide is reused, so the live state is
        // reset on each run rather than kept from the first fetch.
        if (mChannelPrograms != null) {
            mChannelPrograms.resetProgramsLiveState();
        }
        return mChannelPrograms;
    }

    @Override
    protected void onError(TaskError error, boolean fromCache) {
        mCallback.onTaskFailed(error);
    }

    @Override
    protected void onPostExecute(ChannelPrograms result, boolean fromCache) {
        mCallback.onTaskSuccess(result);
    }

    @Override
    protected boolean validate(ChannelPrograms result) {
        return result != null && result.getPrograms() != null;
    }

    @Override
    protected boolean refreshable(ChannelPrograms data, TaskError error) {
        // Allows a refresh whatever the data or error.
        return true;
    }

    private String getTodayFeedUrl(String channelId) {
        // The date placeholder gets the device's current local date as eight digits: year, then
        // month, then day.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Date today = new Date();
        String urlToday = ConfigManager.getValue("tvLiveEpgFeedUrl", null, new String[] {
                "channelId", channelId }, new String[] { "date", df.format(today) });
        return urlToday;
    }

    private String getTomorrowFeedUrl(String channelId) {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Calendar calendar = Calendar.getInstance();
        // Calendar is lenient by default, so day 31 plus one rolls over to day 1 of the next month
        // instead of failing.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
        Date tomorrow = calendar.getTime();
        String urlTomorrow = ConfigManager.getValue("tvLiveEpgFeedUrl", null, new String[] {
                "channelId", channelId }, new String[] { "date", df.format(tomorrow) });
        return urlTomorrow;
    }

    /**
     * Receives the outcome: onTaskSuccess gets the result passed to onPostExecute, onTaskFailed
     * the error given to onError.
     */
    public interface Callback {

        abstract void onTaskFailed(TaskError error);

        abstract void onTaskSuccess(ChannelPrograms result);

    }
}
