/*
 * Loads the data for a home screen with several background tasks and hands each result to a
 * Callback. execute() cancels any earlier tasks and resets the shared counters. It then starts a
 * download-list task, a game schedule task, a channel list task and a news video task, plus two
 * EPG tasks when exactly two channels are cached. The four main tasks share mTaskCount and
 * mTaskErrorCount on their first run to report overall completion or total failure, while the EPG
 * tasks only push updated Channels. destroy() ends the tasks and drops the task context, so a
 * later execute() would build tasks with a null context.
 */
package com.garlavo.android.cntv.component;

import android.content.Context;

import com.garlavo.android.cntv.bean.CustomData;
import com.garlavo.android.cntv.bean.game.Game;
import com.garlavo.android.cntv.bean.game.Games;
import com.garlavo.android.cntv.bean.game.LinkGame;
import com.garlavo.android.cntv.bean.game.Program;
import com.garlavo.android.cntv.bean.home.HomeDL;
import com.garlavo.android.cntv.bean.home.HomeDL.Dl;
import com.garlavo.android.cntv.bean.tvlive.ChannelPrograms;
import com.garlavo.android.cntv.bean.tvlive.ChannelPrograms.ChannelProgram;
import com.garlavo.android.cntv.bean.tvlive.Channels;
import com.garlavo.android.cntv.bean.tvlive.Channels.Channel;
import com.garlavo.android.cntv.bean.video.NewsVideos;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.application.config.ConfigManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HomeProvider {

    /**
     * Fallback refresh period in milliseconds, 5 * 60 * 1000 = 300000, returned by parseInterval
     * when a config value is missing or not a number.
     */
    private static final long DEFAULT_INTERVAL = 5 * 60 * 1000;
    /**
     * Number of tasks that take part in first-run completion and error counting: DL, schedule,
     * channel and news video. The two EPG tasks never touch the counters.
     */
    private static final int TASK_COUNT = 4;

    private Callback mCallback;
    private DLTask mDLTask;
    private ScheduleTask mScheduleTask;
    private ChannelTask mChannelTask;
    private VideoNewsTask mVideoNewsTask;
    private ChannelEPGTask mFirstChannelEpgTask;
    private ChannelEPGTask mSecondChannelEpgTask;

    /**
     * Failed first runs among the four counted tasks. Reaching TASK_COUNT means every one of them
     * failed and triggers onTaskError.
     */
    private int mTaskErrorCount = 0;
    /**
     * First runs finished, whether by success or failure. Reset to zero in execute() before any
     * task starts.
     */
    private int mTaskCount = 0;

    private TaskContext mTaskContext;

    public HomeProvider(Context context, TaskContext taskContext, Callback callback) {
        this.mTaskContext = taskContext;
        this.mCallback = callback;
    }

    public void execute() {
        // Cancelling first keeps tasks from an earlier call from updating the counters that are
        // reset just below.
        cancelAllTask();
        mTaskCount = 0;
        mTaskErrorCount = 0;

        mDLTask = new DLTask(mTaskContext);
        mDLTask.execute();

        mScheduleTask = new ScheduleTask(mTaskContext);
        // Started through refresh with an interval in ms taken from scheduleInterval, unlike the
        // DL, channel and news tasks, which use execute.
        mScheduleTask.refresh(parseInterval(ConfigManager.getValue("scheduleInterval")));

        mChannelTask = new ChannelTask(mTaskContext);
        mChannelTask.execute();

        mVideoNewsTask = new VideoNewsTask(mTaskContext);
        mVideoNewsTask.execute();

        Channel[] channels = null;
        Channels cache = CustomData.getCurrentInstance().getChannels();
        if (cache != null) {
            channels = cache.getChannels();
        }

        // EPG tasks are created only when the channel list is already cached in CustomData and
        // holds exactly two channels. With any other count, or no cache, neither EPG field is set
        // by this call.
        if (channels != null && channels.length == 2) {
            mFirstChannelEpgTask = new ChannelEPGTask(mTaskContext, channels[0].getExtId());
            mFirstChannelEpgTask.refresh(parseInterval(ConfigManager.getValue("liveEpgInterval")));
            mSecondChannelEpgTask = new ChannelEPGTask(mTaskContext, channels[1].getExtId());
            mSecondChannelEpgTask.refresh(parseInterval(ConfigManager.getValue("liveEpgInterval")));
        }
    }

    /**
     * Destroys each task that exists. The fields are not cleared, so a later call can reach tasks
     * that were already destroyed.
     */
    public void cancelAllTask() {
        if (mScheduleTask != null) {
            mScheduleTask.destroy();
        }
        if (mChannelTask != null) {
            mChannelTask.destroy();
        }
        if (mDLTask != null) {
            mDLTask.destroy();
        }
        if (mVideoNewsTask != null) {
            mVideoNewsTask.destroy();
        }
        if (mFirstChannelEpgTask != null) {
            mFirstChannelEpgTask.destroy();
        }
        if (mSecondChannelEpgTask != null) {
            mSecondChannelEpgTask.destroy();
        }
    }

    public void destroy() {
        cancelAllTask();
        this.mTaskContext = null;

    }

    /**
     * Loads the home download list and adds details to entries. Game links get details from a
     * second request; program links get a Program built from the entry itself.
     */
    private class DLTask extends Task<HomeDL> {

        public DLTask(TaskContext taskContext) {
            super(taskContext);
        }

        @Override
        protected boolean onPreExecute(boolean refresh) {
            return true;
        }

        @Override
        protected HomeDL doInBackground() throws NotFoundException, ConnectionException,
                ParserException {
            // Parse or connection failures here propagate out of doInBackground, unlike the
            // per-entry game lookups below.
            HomeDL homeDL = CommonParser.parse(ConfigManager.getValue("homeDlUrl"), new HomeDL());

            if (homeDL.getDls() != null) {
                for (Dl dl : homeDL.getDls()) {
                    if (dl.isGameLink()) {
                        // The gameId placeholder in the linkGameUrl config is filled with the
                        // entry's link id.
                        String url = ConfigManager.getValue("linkGameUrl", null,
                                new String[][]{{"gameId", dl.getLinkId()}});
                        // A failed lookup for one game link is swallowed, so the list is still
                        // returned and that entry simply keeps no details.
                        try {
                            LinkGame linkGame = CommonParser.parse(url, new LinkGame());
                            if (linkGame.getGame() != null) {
                                dl.setDetails(linkGame.getGame());
                            }
                        } catch (Exception e) {
                            //ignore
                        }
                    } else if (dl.isProgramLink()) {
                        dl.setDetails(new Program(dl));
                    }
                }
            }

            return homeDL;
        }

        /**
         * Only first runs count. Each failure bumps both counters, and onTaskError fires when the
         * error count reaches four, for example when DL, schedule, channel and news all fail.
         */
        @Override
        protected void onError(TaskError error, boolean refresh) {
            if (!refresh) {
                mTaskErrorCount++;
                mTaskCount++;
                if (mCallback != null && mTaskErrorCount == TASK_COUNT) {
                    mCallback.onTaskError();
                }
            }
        }

        /**
         * Results are forwarded on every run, refreshes included, but only the first run counts
         * toward completion. onTaskCompleted fires when this success is the fourth counted finish,
         * for example after three earlier successes or failures.
         */
        @Override
        protected void onPostExecute(HomeDL result, boolean refresh) {
            if (mCallback != null) {
                mCallback.onTaskResult(result, refresh);
            }
            if (!refresh) {
                mTaskCount++;
                if (mCallback != null && mTaskCount == TASK_COUNT) {
                    mCallback.onTaskCompleted();
                }
            }
        }

        /**
         * Accepts only a list with at least one entry; a null result, null list or empty list
         * fails the check.
         */
        @Override
        protected boolean validate(HomeDL result) {
            return result != null && result.getDls() != null && result.getDls().length > 0;
        }
    }

    private class ScheduleTask extends Task<Games> {

        public ScheduleTask(TaskContext taskContext) {
            super(taskContext);
        }

        @Override
        protected boolean onPreExecute(boolean refresh) {
            return true;
        }

        @Override
        protected boolean validate(Games result) {
            return result != null && result.getGames() != null && result.getGames().length > 0;
        }

        /**
         * Answers the base Task's refreshable check with hasLiveComingGames, so a null result
         * gives false.
         */
        @Override
        protected boolean refreshable(Games result, TaskError error) {
            return hasLiveComingGames(result);
        }

        @Override
        protected Games doInBackground() throws NotFoundException, ConnectionException,
                ParserException {
            return CommonParser.parse(ConfigManager.getValue("latestGameUrl"), new Games());
        }

        @Override
        protected void onError(TaskError error, boolean refresh) {
            if (!refresh) {
                mTaskErrorCount++;
                mTaskCount++;
                if (mCallback != null && mTaskErrorCount == TASK_COUNT) {
                    mCallback.onTaskError();
                }
            }
        }

        @Override
        protected void onPostExecute(Games result, boolean refresh) {
            if (mCallback != null) {
                mCallback.onTaskResult(result, refresh);
            }
            if (!refresh) {
                mTaskCount++;
                if (mCallback != null && mTaskCount == TASK_COUNT) {
                    mCallback.onTaskCompleted();
                }
            }
        }

        /**
         * Returns true at the first game whose getGs() is 1 or 0. For status values 2, 2, 1 it
         * returns at the third game; for 2, 2 it returns false. Null or empty input also gives
         * false.
         */
        private boolean hasLiveComingGames(Games games) {
            if (games == null || games.getGames() == null || games.getGames().length == 0) {
                return false;
            }
            for (Game game : games.getGames()) {
                if (game.getGs() == 1 || game.getGs() == 0) {
                    return true;
                }
            }
            return false;
        }
    }

    private class ChannelTask extends Task<Channels> {

        public ChannelTask(TaskContext taskContext) {
            super(taskContext);
        }

        @Override
        protected boolean onPreExecute(boolean refresh) {
            return true;
        }

        @Override
        protected boolean validate(Channels result) {
            // A missing channel array is still valid when the result reports a failed geo check,
            // so that state reaches the callback.
            return result != null && (result.getChannels() != null || result.isFailedGeo());
        }

        @Override
        protected Channels doInBackground() throws NotFoundException, ConnectionException,
                ParserException {
            // Reuses the channels cached in CustomData when present and only downloads the feed
            // otherwise. The cache getter is called twice, once to test and once to return.
            return CustomData.getCurrentInstance().getChannels() != null ?
                    CustomData.getCurrentInstance().getChannels() :
                    CommonParser.parse(ConfigManager.getValue("channelListFeedUrl"), new Channels());
        }

        @Override
        protected void onError(TaskError error, boolean refresh) {
            if (!refresh) {
                mTaskErrorCount++;
                mTaskCount++;
                if (mCallback != null && mTaskErrorCount == TASK_COUNT) {
                    mCallback.onTaskError();
                }
            }
        }

        @Override
        protected void onPostExecute(Channels result, boolean refresh) {
            if (mCallback != null) {
                mCallback.onTaskResult(result, refresh);
            }
            if (!refresh) {
                mTaskCount++;
                if (mCallback != null && mTaskCount == TASK_COUNT) {
                    mCallback.onTaskCompleted();
                }
            }
        }
    }

    private class VideoNewsTask extends Task<NewsVideos> {

        public VideoNewsTask(TaskContext taskContext) {
            super(taskContext);
        }

        @Override
        protected boolean onPreExecute(boolean refresh) {
            return true;
        }

        @Override
        protected NewsVideos doInBackground() throws NotFoundException, ConnectionException,
                ParserException {
            // Fetches news videos from newsVideoUrl with the same first-run counting as the other
            // three counted tasks.
            return CommonParser.parse(ConfigManager.getValue("newsVideoUrl"), new NewsVideos());
        }

        @Override
        protected void onError(TaskError error, boolean refresh) {
            if (!refresh) {
                mTaskErrorCount++;
                mTaskCount++;
                if (mCallback != null && mTaskErrorCount == TASK_COUNT) {
                    mCallback.onTaskError();
                }
            }
        }

        @Override
        protected void onPostExecute(NewsVideos result, boolean refresh) {
            if (mCallback != null) {
                mCallback.onTaskResult(result, refresh);
            }
            if (!refresh) {
                mTaskCount++;
                if (mCallback != null && mTaskCount == TASK_COUNT) {
                    mCallback.onTaskCompleted();
                }
            }
        }
    }

    private class ChannelEPGTask extends Task<ChannelPrograms> {

        /**
         * External id of the channel, filled into the EPG feed URL.
         */
        private String mChannelId;
        /**
         * Today's programs, built on the first successful fetch and reused on later runs, so only
         * the live state is recomputed.
         */
        private ChannelPrograms mChannelPrograms;

        public ChannelEPGTask(TaskContext taskContext, String channelId) {
            super(taskContext);
            mChannelId = channelId;
        }

        @Override
        protected boolean onPreExecute(boolean refresh) {
            return true;
        }

        @Override
        protected ChannelPrograms doInBackground() throws NotFoundException, ConnectionException,
                ParserException {

            // Only fetches while nothing is cached. If the feed has no programs the field stays
            // null, null is returned, and the next run fetches again.
            if (mChannelPrograms == null) {
                ChannelPrograms todayPrograms =
                        CommonParser.parse(getTodayFeedUrl(mChannelId), new ChannelPrograms());
                todayPrograms.initialize(true);

                ChannelPrograms tomorrowPrograms = new ChannelPrograms();
                // tomorrow's EPG is not requested; an empty list stands in for it
                tomorrowPrograms.setPrograms(new ChannelProgram[0]);

                if (todayPrograms.getPrograms() != null) {
                    // Combines today's list with the empty tomorrow list into one ChannelPrograms.
                    mChannelPrograms = new ChannelPrograms(todayPrograms, tomorrowPrograms);
                }
            }

            if (mChannelPrograms != null) {
                // Run on every call, including when the cached programs are reused.
                mChannelPrograms.resetProgramsLiveState();
            }

            return mChannelPrograms;
        }

        /**
         * EPG failures are ignored: they change neither the shared counters nor the callback.
         */
        @Override
        protected void onError(TaskError error, boolean refresh) {

        }

        /**
         * Writes the live program into the cached Channel whose ext id matches the program's
         * channel id, stopping at the first match. It then sends the whole cached Channels object
         * to the callback as a channel result. With a null callback nothing is written.
         */
        @Override
        protected void onPostExecute(ChannelPrograms result, boolean refresh) {
            ChannelProgram liveChannelProgram = result.getLiveProgram();
            if (mCallback != null) {
                Channels channels = CustomData.getCurrentInstance().getChannels();
                if (channels.getChannels() != null) {
                    for (Channel channel : channels.getChannels()) {
                        if (channel.getExtId() != null && channel.getExtId().equals(liveChannelProgram.getChannelId())) {
                            channel.setLiveProgram(liveChannelProgram);
                            break;
                        }
                    }
                }
                mCallback.onTaskResult(channels, refresh);
            }
        }

        @Override
        protected boolean validate(ChannelPrograms result) {
            return result != null && result.getLiveProgram() != null;
        }

        /**
         * Always true, so the EPG task answers yes to the base refreshable check for any result or
         * error.
         */
        @Override
        protected boolean refreshable(ChannelPrograms result, TaskError error) {
            return true;
        }

        /**
         * The date is formatted as yyyyMMdd with Locale.US, giving eight ASCII digits whatever the
         * device locale. It is read when the URL is built, which happens only while
         * mChannelPrograms is still null.
         */
        private String getTodayFeedUrl(String channelId) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
            Date today = new Date();
            return ConfigManager.getValue("tvLiveEpgFeedUrl", null,
                    new String[]{"channelId", channelId},
                    new String[]{"date", sdf.format(today)});
        }
    }

    /**
     * Parses a refresh interval given in seconds in the config and returns it in milliseconds,
     * falling back to the default interval if it can't be parsed.
     */
    private long parseInterval(String intervalConfig) {
        // For example, "300" gives 300 * 1000 = 300000 ms. Null or "abc" makes parseLong throw,
        // and the default of 300000 ms is returned. Negative numbers parse and are returned
        // scaled.
        try {
            return Long.parseLong(intervalConfig) * 1000;
        } catch (Exception e) {
            return DEFAULT_INTERVAL;
        }
    }

    /**
     * onTaskResult is overloaded per result type. Channels results come both from ChannelTask and
     * from each EPG task after it updates a channel's live program.
     */
    public interface Callback {

        public void onTaskCompleted();

        public void onTaskError();

        public void onTaskResult(Games result, boolean isRefresh);

        public void onTaskResult(Channels result, boolean isRefresh);

        public void onTaskResult(NewsVideos result, boolean isRefresh);

        public void onTaskResult(HomeDL result, boolean isRefresh);
    }
}
