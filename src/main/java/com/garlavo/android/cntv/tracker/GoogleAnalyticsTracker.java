/*
 * Sends page views, click events, session start and end, and video playback milestones to a Google
 * Analytics Tracker. initGoogleAnalyticsTracker must run first, because every static track call is
 * dropped while mAnalyticsTracker is null. The first startSession creates the shared static
 * mTracker. Page, event and video sends all go through mTracker, so they need a session to have
 * been started. For video, GOOGLE_MEDIA_ANALYTICS attaches a GoogleMediaTracker to players whose
 * request carries typed GoogleVideoTrackParams. On each prepare it builds an InnerMediaTracker,
 * which sends start, 50 percent and complete events plus a periodic "Video Duration" event driven
 * by AnalyticsHandler.
 */
package com.garlavo.android.cntv.tracker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.media.control.MediaAnalytics;
import com.garlavo.media.control.MediaControl;

import java.util.HashMap;

public class GoogleAnalyticsTracker {

    private static final String GA_TAG = "GA_Tracker";

    /**
     * Guards the one-time setup in startSession. It is never set back to true, so later sessions
     * keep using the first mTracker.
     */
    private static boolean isFirstTime = true;

    /**
     * Null until initGoogleAnalyticsTracker runs. While it is null, every static track method and
     * AnalyticsHolder send does nothing.
     */
    private static IAnalyticsTracker mAnalyticsTracker;

    /**
     * Cycle period in milliseconds. Each AnalyticsHandler copies it when it is constructed, so
     * later changes only reach handlers created afterwards.
     */
    private static long mInterval;

    /**
     * Set only in startSession from the "logging" config value, and read only by trackPageEvent.
     */
    private static boolean mIsLogging;

    private static String mGaa;

    private static Tracker mTracker;

    /**
     * A null value means the config has not been read yet; after the first read the result is
     * cached. It gates page views, page close and page events, but not session start and end or
     * video events.
     */
    private static Boolean isEnableGaa;

    /**
     * Returns null, so the player is not tracked, when the request has no GoogleVideoTrackParams
     * or the params have no type. destroyTracker does nothing; cleanup happens in
     * GoogleMediaTracker.trackReset.
     */
    public static final MediaAnalytics GOOGLE_MEDIA_ANALYTICS = new MediaAnalytics() {
        @Override
        public MediaTracker createTracker(MediaControl player) {
            // Whatever is stored under KEY must be a GoogleVideoTrackParams, or this cast throws.
            GoogleVideoTrackParams param = (GoogleVideoTrackParams) player.getMediaRequest().getParam(GoogleVideoTrackParams.KEY);
            if (param != null && param.getType() != null) {
                return new GoogleMediaTracker(player);
            } else {
                return null;
            }
        }

        @Override
        public void destroyTracker(MediaTracker tracker) {

        }
    };

    /**
     * Each call installs a fresh GooglePageTracker through GATracker. The interval only affects
     * AnalyticsHandlers created after this call.
     */
    public static void initGoogleAnalyticsTracker(long interval) {
        mAnalyticsTracker = GATracker.getInstance();
        mInterval = interval;
    }

    private static boolean isEnableGaa() {
        if (isEnableGaa == null) {
            isEnableGaa = stringToBool(ConfigManager.getValue("isEnableGaa"));
        }
        return isEnableGaa;
    }

    /**
     * Null or empty input gives false. Boolean.valueOf is true only for "true" in any letter case,
     * so a value such as "1" or "yes" gives false.
     */
    private static boolean stringToBool(final String val) {
        boolean isDisAble = false;
        if (val != null && val.length() > 0) {
            try {
                isDisAble = Boolean.valueOf(val);
            } catch (Exception e) {
            }
        }
        return isDisAble;
    }

    /**
     * Not gated by isEnableGaa, so the session and mTracker are set up even when page tracking is
     * disabled.
     */
    public static void trackSesionStart(Context context) {
        if (mAnalyticsTracker != null && context != null) {
            mAnalyticsTracker.startSession(context);
        }
    }

    public static void trackPageViewed(Context context, GooglePageTrackParam param) {
        if (mAnalyticsTracker != null && isEnableGaa() && context != null && param != null) {
            mAnalyticsTracker.pageViewed(param);
        }
    }

    public static void trackPageClosed(Context context) {
        if (mAnalyticsTracker != null && isEnableGaa() && context != null) {
            mAnalyticsTracker.pageClosed();
        }
    }

    public static void trackEvent(Context context, GAEventParams params) {
        if (mAnalyticsTracker != null && isEnableGaa() && context != null && params != null) {
            mAnalyticsTracker.trackPageEvent(params);
        }
    }

    public static void trackSesionEnd(Context context) {
        if (mAnalyticsTracker != null && context != null) {
            mAnalyticsTracker.endSession();
        }
    }

    /**
     * Same rule as stringToBool: only a case-insensitive "true" gives true.
     */
    private static boolean parseBoolean(String value) {
        boolean result = false;
        if (value != null && value.length() > 0) {
            try {
                result = Boolean.valueOf(value);
            } catch (Exception e) {
            }
        }
        return result;
    }
    
    /**
     * Travels in the media request under KEY. The type string becomes the event category and lable
     * becomes the event label.
     */
    public static class GoogleVideoTrackParams {
        public static final String KEY = GoogleVideoTrackParams.class.getName();

        public enum Type {
            LIVE("LIVE"), VIDEOS("VIDEOS");
            private String type;

            Type(String t) {
                this.type = t;
            }

            public String getType() {
                return type;
            }
        }

        private Type type;
        private String lable;

        public GoogleVideoTrackParams(Type type, String lable) {
            this.type = type;
            this.lable = lable;
        }

        public GoogleVideoTrackParams() {
        }

        public Type getType() {
            return type;
        }

        public void setType(Type type) {
            this.type = type;
        }

        public String getLable() {
            return lable;
        }

        public void setLable(String lable) {
            this.lable = lable;
        }
    }

    /**
     * pageName is sent as the screen name by GooglePageTracker.pageViewed.
     */
    public static class GooglePageTrackParam {

        private String pageName;

        private HashMap<String, Object> hashParams;

        public GooglePageTrackParam(String pageName) {
            this.pageName = pageName;
        }

        public GooglePageTrackParam(String pageName, HashMap<String, Object> hashParams) {
            this.pageName = pageName;
            this.hashParams = hashParams;
        }

        public String getPageName() {
            return pageName;
        }

        public void setPageName(String pageName) {
            this.pageName = pageName;
        }

        public HashMap<String, Object> getHashParams() {
            return hashParams;
        }

        public void setHashParams(HashMap<String, Object> hashParams) {
            this.hashParams = hashParams;
        }
    }

    /**
     * The fields map in order to the event category, action, label and value. videoType carries
     * the category for page events as well as video events.
     */
    public static class GAEventParams {
        private String videoType;
        private String action;
        private String label;
        private long value;

        public GAEventParams(String videoType, String videoAction, String label, long value) {
            this.videoType = videoType;
            this.action = videoAction;
            this.label = label;
            this.value = value;
        }

        public String getVideoType() {
            return videoType;
        }

        public String getAction() {
            return action;
        }

        public String getLabel() {
            return label;
        }

        public long getValue() {
            return value;
        }
    }

    /**
     * Not a singleton: each getInstance call discards the previous instance and returns a new
     * GooglePageTracker.
     */
    public static class GATracker {
        private static IAnalyticsTracker sTracker;

        public static IAnalyticsTracker getInstance() {
            if (sTracker != null) {
                sTracker = null;
            }

            sTracker = new GooglePageTracker();
            return sTracker;
        }

    }

    public interface IAnalyticsTracker {

        void pageViewed(GooglePageTrackParam param);

        void startSession(Context context);
        
        void pageClosed();

        void endSession();
        
        void trackVideoEvent(GoogleVideoTrackParams params, String videoAction, long videoDuration);
        
        void trackPageEvent(GAEventParams params);
        
    }
    
    /**
     * The screen name lives as "&cd" on the shared mTracker, from pageViewed until pageClosed.
     * Every method except endSession uses mTracker without a null check, so startSession must have
     * run first.
     */
    public static class GooglePageTracker implements IAnalyticsTracker {

        @Override
        public void pageViewed(GooglePageTrackParam param) {
            String pageName = param.getPageName();
            // Re-reads the "logging" config on every call, unlike trackPageEvent, which uses the
            // cached mIsLogging.
            if (parseBoolean(ConfigManager.getValue("logging"))) {
                Log.d(GA_TAG, "GA:" + ConfigManager.getValue("gaa") + " Page: " + pageName);
            }

            // Setting "&cd" on the tracker makes this hit and every later hit carry the page name
            // until pageClosed clears it.
            mTracker.set("&cd", pageName);

            mTracker.send(MapBuilder.createAppView().build());
        }

        @Override
        public void startSession(Context context) {

            // isFirstTime is static, so only the first startSession across all instances does this
            // setup.
            if (isFirstTime) {
                // Make sure this is execute once
                isFirstTime = false;
                
                mGaa = ConfigManager.getValue("gaa");
                mIsLogging = parseBoolean(ConfigManager.getValue("logging"));

                mTracker = GoogleAnalytics.getInstance(context).getTracker(mGaa);
                GoogleAnalytics.getInstance(context).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
                // With dry run off, hits are actually dispatched rather than only logged.
                GoogleAnalytics.getInstance(context).setDryRun(false);

                // "&sc" is set only around this one hit and cleared afterwards, so later hits do
                // not carry the session-start flag.
                mTracker.set("&sc", "start");
                mTracker.send(MapBuilder.createAppView().build());
                mTracker.set("&sc", null);
            }
        }

        @Override
        public void pageClosed() {
            // Clears the screen name. HisensePageTracker calls this before each new page view.
            mTracker.set("&cd", null);
        }

        @Override
        public void endSession() {

            // The only method here that checks mTracker for null, so calling it before any session
            // does nothing.
            if (mTracker != null) {
                mTracker.set("&sc", "end");
                mTracker.send(MapBuilder.createAppView().build());
                mTracker.set("&sc", null);
            }
        }

        @Override
        public void trackVideoEvent(GoogleVideoTrackParams trackParams, String action, long durationInterval) {

            // A null params object or an empty action sends nothing. A null type, checked below,
            // also sends nothing.
            if (trackParams == null || TextUtils.isEmpty(action)) {
                return;
            }

            GoogleVideoTrackParams.Type type = trackParams.getType();

            if (type != null) {
                String videoType = type.getType();
                String label = trackParams.getLable();

                // Converts milliseconds to whole seconds, e.g. 30000 becomes 30 and 999 becomes 0.
                // Start, 50 percent and complete events pass 0.
                GAEventParams param = new GAEventParams(videoType, action, label, durationInterval / 1000);

                mTracker.send(MapBuilder.createEvent(param.getVideoType(), param.getAction(),
                                param.getLabel(), param.getValue()).build());
            }
        }

        @Override
        public void trackPageEvent(GAEventParams eventParams) {
            if (mIsLogging) {
                Log.d(GA_TAG, "GA:" + ConfigManager.getValue("gaa") + " Event: " + eventParams.getVideoType() + ", " + eventParams.getAction() + ", "
                                + eventParams.getLabel() + ", " + eventParams.getValue());
            }
            mTracker.send(MapBuilder.createEvent(eventParams.getVideoType(), eventParams.getAction(),
                        eventParams.getLabel(), eventParams.getValue()).build());
        }
        
    }

    /**
     * @description if you want to track any video player, create a GoogleVideoTrackParams and set type and label
     */
    private static class GoogleMediaTracker extends MediaAnalytics.WrappedMediaTracker {

        /**
         * Kept so that each trackPreparing can build a new InnerMediaTracker for this player.
         */
        private final MediaControl player;

        public GoogleMediaTracker(MediaControl player) {
            this.player = player;
        }

        /**
         * A new InnerMediaTracker is set as mInnerTracker and starts position updates before
         * super.trackPreparing runs. The position updates drive the 50 percent check in
         * trackPositionUpdate.
         */
        @Override
        public void trackPreparing() {
            mInnerTracker = new InnerMediaTracker(player);
            ((MediaAnalytics.SimpleMediaTracker) mInnerTracker).startUpdatePosition();
            super.trackPreparing();
        }

        @Override
        public void trackReset(boolean openingMeida) {
            // Stops the duration cycle, resets the holder's counters and stops position updates.
            // It then drops the inner tracker, so the next trackPreparing builds a new one.
            super.trackReset(openingMeida);

            if (mInnerTracker != null) {
                ((InnerMediaTracker) mInnerTracker).destory();
                ((MediaAnalytics.SimpleMediaTracker) mInnerTracker).stopUpdatePosition();
            }
            mInnerTracker = null;
        }
    }

    /**
     * Sends a "Video Duration" event each time a TRACK_GOOGLE_ANALYTICS message is handled, then
     * schedules the next one. It runs on the Looper of the thread that creates it, which is the
     * thread calling trackPreparing.
     */
    @SuppressLint("HandlerLeak")
    private static class AnalyticsHandler extends Handler {
        public static final int TRACK_GOOGLE_ANALYTICS = 1234;

        private AnalyticsHolder analyticsHolder;

        private long durationInterval;

        public AnalyticsHandler(AnalyticsHolder analyticsHolder) {
            this.analyticsHolder = analyticsHolder;
            durationInterval = mInterval;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TRACK_GOOGLE_ANALYTICS) {
                analyticsHolder.trackerGoogleAnalyticsCycle(durationInterval);
            }
            // With an interval of 0 or less, nothing is rescheduled. Each start then fires one
            // message with no delay.
            if (durationInterval > 0) {
                startTrackAnalyticsCycle();
            }
        }

        /**
         * Removing any pending message first keeps repeated starts (prepared, resume, seek
         * completed) from stacking. Each start restarts a full interval.
         */
        public void startTrackAnalyticsCycle() {
            if (hasMessages(TRACK_GOOGLE_ANALYTICS)) {
                removeMessages(TRACK_GOOGLE_ANALYTICS);
            }
            sendEmptyMessageDelayed(TRACK_GOOGLE_ANALYTICS, durationInterval);
        }

        public void stopTrackAnalyticsCycle() {
            if (hasMessages(TRACK_GOOGLE_ANALYTICS)) {
                removeMessages(TRACK_GOOGLE_ANALYTICS);
            }
        }
    }

    /**
     * Holds pause bookkeeping for the 50 percent check. videoPauseTime and videoResumeTime store
     * the wall-clock time of the latest pause or seek and of the latest resume; videoPauseLastTime
     * sums the paused milliseconds.
     */
    private static class AnalyticsHolder {
        private long videoPauseLastTime = 0;
        private long videoPauseTime = 0;
        private long videoResumeTime = 0;
        private boolean hasNotTrack50Percent = true;

        private GoogleVideoTrackParams trackParams;
        
        public AnalyticsHolder(GoogleVideoTrackParams params) {
            trackParams = params;
        }

        public long getVideoPauseLastTime() {
            return videoPauseLastTime;
        }

        public void setVideoPauseLastTime(long videoPauseLastTime) {
            this.videoPauseLastTime = videoPauseLastTime;
        }

        public long getVideoPauseTime() {
            return videoPauseTime;
        }

        public void setVideoPauseTime(long videoPauseTime) {
            this.videoPauseTime = videoPauseTime;
        }

        public long getVideoResumeTime() {
            return videoResumeTime;
        }

        public void setVideoResumeTime(long videoResumeTime) {
            this.videoResumeTime = videoResumeTime;
        }

        public boolean getHasNotTrack50Percent() {
            return hasNotTrack50Percent;
        }

        public void setHasNotTrack50Percent(boolean hasNotTrack50Percent) {
            this.hasNotTrack50Percent = hasNotTrack50Percent;
        }

        /**
         * Sends a one-off milestone with value 0, through the global tracker.
         */
        public void trackerGoogleAnalytics(String videoAction) {
            if (mAnalyticsTracker != null) {
                mAnalyticsTracker.trackVideoEvent(trackParams, videoAction, 0);
            }
        }
        
        public void trackerGoogleAnalyticsCycle(long durationInterval) {
            String videoAction = "Video Duration";
            if (mAnalyticsTracker != null) {
               
                mAnalyticsTracker.trackVideoEvent(trackParams, videoAction, durationInterval);
            }
        }

        /**
         * Resets the pause totals and clears the sent flag, so the 50 percent event can be sent
         * again after a reset.
         */
        public void initilize() {
            videoPauseLastTime = 0;
            videoPauseTime = 0;
            videoResumeTime = 0;
            hasNotTrack50Percent = true;
        }
    }
    
    private static class InnerMediaTracker extends MediaAnalytics.SimpleMediaTracker {
        private String videoAction;
        private long videoStartTime;
        private long playTime;

        private AnalyticsHandler analyticsHandler;
        private AnalyticsHolder analyticsHolder;

        public InnerMediaTracker(MediaControl player) {
            super(player);
            init();
        }
        
        private void init() {
            // param may be null. The holder's sends then reach trackVideoEvent, which returns
            // without sending.
            GoogleVideoTrackParams param = (GoogleVideoTrackParams) mPlayer.getMediaRequest().getParam(GoogleVideoTrackParams.KEY);
            analyticsHolder = new AnalyticsHolder(param);
            analyticsHandler = new AnalyticsHandler(analyticsHolder);
        }

        public void destory() {
            analyticsHolder.initilize();
            analyticsHandler.stopTrackAnalyticsCycle();
        }

        @Override
        public void trackPreparing() {
            videoAction = "Video Start";
            analyticsHolder.trackerGoogleAnalytics(videoAction);
        }

        @Override
        public void trackPrepared(long delay) {
            // Wall-clock start of playback, used as the base for elapsed play time past the
            // midpoint.
            videoStartTime = System.currentTimeMillis();
            analyticsHandler.startTrackAnalyticsCycle();
        }

        @Override
        public void trackPause(boolean fromResume) {
            // A pause records its time and stops the duration cycle. trackSeek does the same, and
            // trackSeekCompleted acts like a resume.
            analyticsHolder.setVideoPauseTime(System.currentTimeMillis());
            analyticsHandler.stopTrackAnalyticsCycle();
        }

        @Override
        public void trackResume(boolean fromPause) {
            // Only a resume coming from a pause records the resume time and restarts the cycle.
            if (fromPause) {
                analyticsHolder.setVideoResumeTime(System.currentTimeMillis());
                analyticsHandler.startTrackAnalyticsCycle();
            }
        }

        @Override
        public void trackSeek(long seekPosition) {
            analyticsHolder.setVideoPauseTime(System.currentTimeMillis());
            analyticsHandler.stopTrackAnalyticsCycle();
        }

        @Override
        public void trackSeekCompleted() {
            analyticsHolder.setVideoResumeTime(System.currentTimeMillis());
            analyticsHandler.startTrackAnalyticsCycle();
        }

        @Override
        public void trackCompletion() {
            videoAction = "Video Complete";
            analyticsHolder.trackerGoogleAnalytics(videoAction);
            // Stops the cycle after sending the completion event, so no further duration events
            // follow it.
            analyticsHandler.stopTrackAnalyticsCycle();
        }

        @Override
        protected void trackPositionUpdate(long utcTimeMillis) {
            String videoAction;

            // Live streams skip the 50 percent logic entirely.
            if (!mPlayer.isLive()) {

                // Folds a finished pause into the total and clears both timestamps so it is
                // counted once. For example, a pause at 10000 and resume at 13000 with 2000
                // already stored gives 5000.
                if (analyticsHolder.getVideoResumeTime() > analyticsHolder.getVideoPauseTime()) {
                    long pauseRangTime = analyticsHolder.getVideoPauseLastTime() + (analyticsHolder.getVideoResumeTime() - analyticsHolder.getVideoPauseTime());
                    if (pauseRangTime > 0) {
                        analyticsHolder.setVideoPauseLastTime(pauseRangTime);
                    }
                    analyticsHolder.setVideoPauseTime(0);
                    analyticsHolder.setVideoResumeTime(0);
                }

                if (mPlayer.isPlaying() && analyticsHolder.getHasNotTrack50Percent()) {

                    // Up to 50.5 percent, the player position counts as play time. Beyond that,
                    // elapsed wall time minus paused time is used, so jumping past the midpoint
                    // does not by itself meet the check.
                    if (percent(mPlayer.getCurrentPosition(), mPlayer.getDuration()) <= 50.5) {
                        playTime = mPlayer.getCurrentPosition();
                    } else {
                        playTime = System.currentTimeMillis() - videoStartTime - analyticsHolder.getVideoPauseLastTime();
                    }
                    // Milliseconds to seconds, matching the threshold below, which is the duration
                    // divided by 2000.
                    playTime /= 1000;

                    // half of the duration, in seconds
                    if (mPlayer.getDuration() > 0 && playTime >= mPlayer.getDuration() / 2000) {
                        // With a duration of 600000 ms, the threshold is 300 seconds. Clearing the
                        // flag makes this fire only once per prepare or reset.
                        videoAction = "Video 50 Percent";
                        analyticsHolder.trackerGoogleAnalytics(videoAction);
                        analyticsHolder.setHasNotTrack50Percent(false);
                    }

                }
            }
        }

        /**
         * Returns 0 for a zero whole. An unknown duration then falls into the position branch, and
         * the duration > 0 check blocks the event.
         */
        public static double percent(double part, double whole) {
            if (whole != 0) {
                return (100 * part / whole);
            } else {
                return 0;
            }
        }
    }
}
