/*
 * Loads, caches and periodically refreshes per-channel programme schedules keyed by channel id and
 * a yyyyMMdd day. getData returns a cached Schedule or starts a background load on an eight-thread
 * pool. Each DataTask posts its result to mHandler, whose callback runs on the thread that built
 * the manager; it stores the schedule in soft-reference caches, posts the event on the EventBus
 * and, for the day being shown, schedules the next poll. A TimeEvent can move the current day,
 * which rebuilds the strong map for that day and cancels pending polls.
 */
package com.garlavo.android.cntv.fragment.component.tvlive.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.garlavo.android.cntv.application.config.TVLiveConfiguration;
import com.garlavo.android.cntv.bean.tvlive.Channels.Channel;
import com.garlavo.android.cntv.bean.tvlive.Schedule;
import com.garlavo.android.cntv.dao.ScheduleService;
import com.garlavo.android.cntv.event.DayEvent;
import com.garlavo.android.cntv.event.ScheduleEvent;
import com.garlavo.android.cntv.event.TimeEvent;
import com.garlavo.android.cntv.fragment.component.tvlive.DayConversion;
import com.garlavo.android.cntv.fragment.component.tvlive.TVLiveObjectFactory;
import com.garlavo.android.cntv.util.CommonUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ScheduleManager {

    private static final boolean USE_MERGED_FEED = false;

    private static final int THREADS = 8;

    /**
     * Shared scratch storage reused on every call of convertTime and generateCacheKey; results are
     * copied out, through toString or Calendar, before the next call overwrites it.
     */
    private static final int[] TEMP_DAY = new int[3];

    private static final StringBuilder BUILDER = new StringBuilder();

    private static final int MESSAGE_DATA_LOADED = 1, MESSAGE_REFRESH = 2, MESSAGE_DATA_MISSING = 3;

    private static ScheduleManager sInstance;

    public static void createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ScheduleManager(context);
        }
    }

    public static ScheduleManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Please create an instance first.");
        }
        return sInstance;
    }

    /**
     * Keys of loads in flight; added in execute and removed when the handler receives the result,
     * whether the load succeeded or not.
     */
    private final HashSet<String> mExecutingKeys = new HashSet<String>();

    /**
     * Receives each CacheItem once its Schedule has been collected, so expungeStaleCaches can drop
     * the dead map entries.
     */
    private final ReferenceQueue<Schedule> mQueue = new ReferenceQueue<Schedule>();

    /**
     * Strong references to the schedules of mCurrentDay, which keep them from being collected
     * while that day is shown.
     */
    private final HashMap<String, Schedule> mCurrentData = new HashMap<String, Schedule>();

    /**
     * Soft cache for all days; a Schedule may be reclaimed under memory pressure, leaving an item
     * whose get returns null.
     */
    private final HashMap<String, CacheItem> mCaches = new HashMap<String, CacheItem>();

    private final TVLiveConfiguration mConfig;

    private final long mRefreshFrequency;

    private final ExecutorService mExecutor;

    private final Calendar mCalendar;

    /**
     * -1 until the first TimeEvent or setCurrentDay call; setCurrentDay rejects negative days, so
     * it can never return to -1.
     */
    private int mCurrentDay = -1;

    private DayConversion mDayConversion = TVLiveObjectFactory.getDayConversion();

    /**
     * The Handler is built without a Looper argument, so it binds to the Looper of the thread
     * constructing the manager, and every callback below runs there, not on the pool threads.
     */
    private final Handler mHandler = new Handler(new Handler.Callback()
    {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_DATA_LOADED: {
                    onMessage(false, msg);
                    break;
                }
                case MESSAGE_DATA_MISSING: {
                    onMessage(true, msg);
                    break;
                }
                // Poll message sent by onMessage; it reloads the same channel and day, and execute
                // drops it if that load is already running.
                case MESSAGE_REFRESH: {
                    int day = msg.arg1;
                    Channel channel = (Channel) msg.obj;
                    String channelId = null;
                    if (channel != null) {
                        channelId = channel.getId();
                    }
                    execute(channel, channelId, day);
                    break;
                }
            }
            return true;
        }

        private void onMessage(boolean missing, Message msg) {
            ScheduleEvent event = (ScheduleEvent) msg.obj;
            int day = event.day;
            // The key is released first so the next poll or getData call can start a new load for
            // this channel and day.
            mExecutingKeys.remove(event.key);

            boolean posted = false;

            Channel channel = null;

            // For a merged event, every returned schedule is stored. When the load failed, the
            // named channel gets an empty placeholder so later lookups find data instead of
            // starting another load.
            if (event instanceof ScheduleEvent.MergedEvent) {
                Schedule[] schedules = ((ScheduleEvent.MergedEvent) event).schedules;
                if (schedules != null) {
                    for (Schedule schedule : schedules) {
                        saveSchedule(schedule, day);
                    }
                    posted = true;
                }

                if (missing) {
                    Channel mergedChannel = ((ScheduleEvent.MergedEvent) event).channel;
                    if (mergedChannel != null) {
                        saveMissingSchedule(mergedChannel.getId(), day);
                    }
                }
            } else if (event instanceof ScheduleEvent.ItemEvent) {
                channel = ((ScheduleEvent.ItemEvent) event).channel;
                Schedule schedule = ((ScheduleEvent.ItemEvent) event).schedule;

                // For a single-channel event nothing is stored on failure; channel is kept so the
                // poll below retries that channel.
                if (schedule != null && !missing) {
                    saveSchedule(schedule, day);
                    posted = true;
                }
            }

            // The event is posted only when something was saved; a failed single-channel load
            // stays silent.
            if (posted) {
                EventBus.getDefault().post(event);
            }

            // Keep polling the schedule of the day being displayed.
            if (day == mCurrentDay) {
                Message message = mHandler.obtainMessage();
                message.what = MESSAGE_REFRESH;
                message.obj = channel;
                message.arg1 = day;
                // The next poll waits mRefreshFrequency milliseconds; setCurrentDay removes
                // pending polls when the day changes.
                mHandler.sendMessageDelayed(message, mRefreshFrequency);
            }
        }

        private void saveSchedule(Schedule schedule, int day) {
            String key;
            String channelId = schedule.channelId;
            key = generateCacheKey(channelId, day);
            // A schedule for the current day also goes in the strong map so it survives until the
            // day changes.
            if (day == mCurrentDay) {
                mCurrentData.put(key, schedule);
            }
            mCaches.put(key, new CacheItem(schedule, key, mQueue));
        }

        private void saveMissingSchedule(String channelId, int day) {
            // An empty Schedule marks a channel whose data could not be loaded.
            Schedule schedule = new Schedule();
            String key;
            key = generateCacheKey(channelId, day);
            if (day == mCurrentDay) {
                mCurrentData.put(key, schedule);
            }
            mCaches.put(key, new CacheItem(schedule, key, mQueue));
        }
    });

    private ScheduleManager(Context context) {
        context = context.getApplicationContext();
        EventBus.getDefault().register(this);

        mConfig = TVLiveConfiguration.getInstance();
        // Used below as the delay in milliseconds between polls.
        mRefreshFrequency = CommonUtil.getInterval("schedulePollInterval");

        // Calendar in the app's time zone, reused by convertTime and passed to each load as its
        // time zone.
        mCalendar = Calendar.getInstance(CommonUtil.getTimeZone());

        mExecutor = Executors.newFixedThreadPool(THREADS, new ThreadFactory() {

            private int mCounter;

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                // Thread names count up from 1 as the pool creates threads, at most eight of them.
                thread.setName("EPG data task #" + (++mCounter));
                thread.setPriority(Thread.NORM_PRIORITY);
                return thread;
            }

        });
    }

    public void onEvent(TimeEvent event) {
        long time = event.currentTime;
        // The shown day follows the clock; setCurrentDay does nothing when the converted day is
        // unchanged.
        int day = mDayConversion.convert(time);
        setCurrentDay(day);
    }

    public long convertTime(int day) {
        // parseDay gives a 1-based month while Calendar's is 0-based, hence the minus 1. clear
        // resets the time fields, so the result is midnight at the start of the day in the
        // calendar's zone.
        parseDay(day, TEMP_DAY);
        Calendar calendar = mCalendar;
        calendar.clear();
        calendar.set(Calendar.YEAR, TEMP_DAY[0]);
        calendar.set(Calendar.MONTH, TEMP_DAY[1] - 1);
        calendar.set(Calendar.DAY_OF_MONTH, TEMP_DAY[2]);
        return calendar.getTimeInMillis();
    }

    /**
     * Returns false when the day is unchanged and true after switching.
     */
    public boolean setCurrentDay(int day) throws IllegalArgumentException {
        if (day < 0) {
            throw new IllegalArgumentException("Day must be positive.");
        }

        if (mCurrentDay == day) {
            return false;
        }

        mCurrentDay = day;

        HashMap<String, Schedule> current = new HashMap<String, Schedule>();
        HashMap<String, CacheItem> caches = mCaches;
        String dayString = String.valueOf(day);
        Schedule schedule = null;
        CacheItem item = null;
        // Only entries whose key ends with the day's digits and whose schedule is still live are
        // copied into the new strong map; collected ones are skipped.
        for (String key : caches.keySet()) {
            if (matchCacheKey(key, dayString)) {
                item = caches.get(key);

                if (item != null) {
                    schedule = item.get();
                } else {
                    schedule = null;
                }

                if (schedule != null) {
                    current.put(key, schedule);
                }
            }
        }

        HashMap<String, Schedule> currentData = mCurrentData;
        currentData.clear();
        currentData.putAll(current);

        // Pending polls belong to the old day, so they are cancelled; polls for the new day start
        // when its loads finish.
        mHandler.removeMessages(MESSAGE_REFRESH);
        expungeStaleCaches();

        DayEvent dayEvent = new DayEvent();
        dayEvent.currentDay = day;
        EventBus.getDefault().post(dayEvent);

        return true;
    }

    public int getCurrentDay() {
        return mCurrentDay;
    }

    /**
     * Returns null when the schedule is not cached or was collected, and in that case starts a
     * load; the caller gets the data later through the posted ScheduleEvent.
     */
    public Schedule getData(Channel channel, int day) {
        expungeStaleCaches();

        String channelId = channel.getId();
        String key = generateCacheKey(channelId, day);

        CacheItem item = mCaches.get(key);
        Schedule data = item != null ? item.get() : null;
        if (data == null) {
            execute(channel, channelId, day);
        }
        return data;
    }

    public void clearData() {
        ReferenceQueue<Schedule> queue = mQueue;

        // The queue is drained before and after clearing, so no references queued for the dropped
        // items remain to be processed.
        while (queue.poll() != null) { }

        mCurrentData.clear();
        mCaches.clear();

        while (queue.poll() != null) { }
    }

    private void expungeStaleCaches() {
        ReferenceQueue<Schedule> queue = mQueue;
        HashMap<String, CacheItem> caches = mCaches;

        CacheItem item;
        while ((item = (CacheItem) queue.poll()) != null) {
            // The identity check leaves an entry alone when saveSchedule has already replaced the
            // key with a newer item whose schedule is alive.
            if (caches.get(item.key) == item) {
                caches.remove(item.key);
            }
        }
    }

    private void execute(Channel channel, String channelId, int day) {
        String executingKey = generateExecutingKey(channelId, day);
        HashSet<String> set = mExecutingKeys;
        // A load already in flight for this channel and day is not started again.
        if (set.contains(executingKey)) {
            return;
        }

        set.add(executingKey);

        DataTask task = new DataTask();
        task.day = day;
        task.executingKey = executingKey;
        task.handler = mHandler;

        task.channel = channel;
        task.service.day = day;
        task.service.width = mConfig.dimen.schedule_time_bar_width;
        // startTime is midnight of the day from convertTime; width comes from the time bar
        // dimension in the configuration.
        task.service.startTime = convertTime(day);
        String feed = TVLiveObjectFactory.getFeedUrlGenerator().generateFeedUrl(channel,day );
        task.service.feed = feed;
        task.service.timeZone = mCalendar.getTimeZone();

        mExecutor.execute(task.initialize());
    }

    // Day is encoded as yyyyMMdd.
    private static void parseDay(int day, int[] out) {
        // For 12345678 the parts are 1234, 56 and 78.
        out[0] = day / 10000;
        out[1] = day % 10000 / 100;
        out[2] = day % 100;
    }

    private static final String generateExecutingKey(String channelId, int day) {
        return generateCacheKey(channelId, day);
    }

    /**
     * The key is the channel id, an underscore and the day; for channel id "x" and day 12345678 it
     * is "x_12345678". Load keys and cache keys are the same string.
     */
    private static final String generateCacheKey(String channelId, int day) {
        StringBuilder builder = BUILDER;
        builder.setLength(0);
        builder.append(channelId);
        builder.append("_");
        builder.append(day);
        return builder.toString();
    }

    private static final boolean matchCacheKey(String key, String day) {
        // Matches by suffix, so the day string is compared with the tail of the key after the
        // channel id.
        return key.endsWith(day);
    }

    private static class DataTask implements Runnable
    {

        Channel channel;

        Handler handler;

        final ScheduleService service;

        String executingKey;

        int day;

        DataTask() {
            service = new ScheduleService();
        }

        DataTask initialize() {
            return this;
        }

        @Override
        public void run() {
            // error marks a thrown exception, including one from a null schedule, or a schedule
            // whose channel id differs from the requested one ignoring case.
            boolean error = false;

            ScheduleEvent.ItemEvent event = new ScheduleEvent.ItemEvent();
            event.channel = channel;
            try {
                event.schedule = service.loadSchedule(channel.getId());
                if (!event.schedule.channelId.equalsIgnoreCase(channel.getId())) {
                    error = true;
                }
            } catch (Exception e) {
                error = true;
            }

            // Results go back through the handler, so caches and keys are touched only on the
            // handler's thread.
            event.reference = event.schedule;
            event.day = day;
            event.key = executingKey;

            Message message = handler.obtainMessage();
            message.what = error ? MESSAGE_DATA_MISSING : MESSAGE_DATA_LOADED;
            message.obj = event;

            handler.sendMessage(message);
        }

    }

    /**
     * Soft reference that also carries its cache key, so an item taken from the queue can find and
     * remove its own map entry.
     */
    private static class CacheItem extends SoftReference<Schedule>
    {

        final String key;

        public CacheItem(Schedule referent, String key, ReferenceQueue<Schedule> q) {
            super(referent, q);
            this.key = key;
        }

    }

}
