/*
 * Reports playback quality for one media session by sending heartbeat, stop and error messages
 * over HTTP through QoSHttpManager. With mConfig set, inflateQosParams fills and stores the
 * params, trackOpen assigns a view ID and gives the Timer its period, and startTrack starts it;
 * each Timer tick calls onTimer, which sends a heartbeat. Player callbacks keep position, bitrate,
 * CDN bytes and dropped frames in fields that generateNameValuePair copies into the params on
 * every send. Completion, error and release send a final message and then clear the params, which
 * turns every track call into a no-op until inflateQosParams runs again.
 */
package com.garlavo.android.nltracking.qos.media;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.garlavo.android.nltracking.js.NLTrackLogger;
import com.garlavo.android.nltracking.qos.bean.QoSConfig;
import com.garlavo.android.nltracking.qos.bean.QoSParams;
import com.garlavo.android.nltracking.qos.core.QoSHttpManager;
import com.garlavo.android.nltracking.qos.core.QoSUtil;
import com.garlavo.android.nltracking.qos.paramscomp.SessionManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;

public class QoSTracker implements Timer.EventsListener {

    public static final int EVENT_TYPE_HEARTBEAT = 1;

    public static final int EVENT_TYPE_STOP = 2;

    public static final int EVENT_TYPE_ERROR = 3;

    /**
     * Message counter: each send takes the current value and then increments it, and clear()
     * resets it, so the first message of a session carries 0.
     */
    private final AtomicInteger mID = new AtomicInteger(0);

    protected QoSConfig mConfig;

    /**
     * Passed to Timer.scheduleAtFixedRate, which takes values up to 1000 as seconds, so the
     * default 30 gives a 30000 ms heartbeat.
     */
    protected long mUpdateInterval = 30;

    protected Timer mTimer;

    /**
     * Once onAppBackground sets this, every later message writes mSessionID into the params,
     * provided the ID is non-empty.
     */
    private boolean mNeedCheckSessionId = false;

    private QoSParams mParams;

    protected QoSHttpEventsListener mRequestListener = new QoSHttpEventsListener();

    private long mDuraion;

    private int mBitrate;

    private String mMultiCDNBytes;

    private String mSessionID;

    private int mDropFrameCount;

    private boolean mLiveStreamType = false;

    private Boolean mFullscreenMode;

    private long mPlayTime;

    public QoSTracker() {
        mTimer = new Timer(this);
    }

    public void onAppForeground(Context context) {
        mSessionID = SessionManager.getInstance().checkSessionID();
    }

    public void onAppBackground() {
        mNeedCheckSessionId = true;
    }

    /**
     * Needs mConfig first. Resetting the timer to pending lets a later start() begin from scratch.
     * Because mParams is set just before, isEnabled() can pass here, so the initial window mode is
     * recorded.
     */
    public void inflateQosParams(QoSParams params) {
        if (mConfig == null) {
            NLTrackLogger.e(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "qos config can not be null! "
                    + "please call QoSTrackerWrapper.updateConfigure(...) first.");
            return;
        }
        params.fill(mConfig);
        mParams = params;

        mTimer.initState();
        trackWindowMode(mParams.isFullscreen());
    }

    @Override
    public void onTimer() {
        track(EVENT_TYPE_HEARTBEAT);
    }

    /**
     * Timer.start does nothing until trackOpen has given the timer a positive period, so trackOpen
     * must come before startTrack.
     */
    public void startTrack() {
        if (isEnabled()) {
            mTimer.start();
        }
    }

    public void stopTrack() {
        if (isEnabled()) {
            mTimer.stop();
        }
    }

    public void release() {
        if (isEnabled()) {
            mTimer.release();
        }
    }

    /**
     * Each open gets a fresh view ID. scheduleAtFixedRate only sets the period; it does not start
     * the timer.
     */
    public void trackOpen() {
        if (isEnabled()) {
            mParams.putViewID(QoSUtil.generateViewID());
            mTimer.scheduleAtFixedRate(mUpdateInterval);
        }
    }

    public void trackStartupTime(long startupTime) {
        if (isEnabled()) {
            mParams.putStartupTime(startupTime);
        }
    }

    /**
     * clear() does not stop the timer. Ticks that arrive afterwards reach track(), where
     * isEnabled() is false, so nothing is sent.
     */
    public void trackCompletion() {
        if (isEnabled()) {
            track(EVENT_TYPE_STOP);
            clear();
        }
    }

    /**
     * The error text is stored only when a message exists, keyed by the error code as a string;
     * the error event is sent either way.
     */
    public void trackError(int errorCode, String message) {
        if (isEnabled()) {
            if (message != null) {
                mParams.putErrorMsg(String.valueOf(errorCode), message);
            }
            track(EVENT_TYPE_ERROR);
            clear();
        }
    }

    /**
     * Only a running timer is paused; a pending, stopped or already paused one is left alone.
     */
    public void trackReset() {
        if (isEnabled() && mTimer.isRunning()) {
            mTimer.pause();
        }
    }

    public void trackRelease() {
        if (isEnabled()) {
            track(EVENT_TYPE_STOP);
            clear();
        }
    }

    public void trackBitrateSwitched(boolean manual) {
        if (isEnabled()) {
            mParams.putSwitchMethod(manual ? "1" : "0");
        }
    }

    public void trackPosition(long position, long duration) {
        if (isEnabled()) {
            // live streams report -1 for both values
            mPlayTime = mLiveStreamType ? -1 : (position / 1000);
            mDuraion = mLiveStreamType ? -1 : (duration / 1000);
        }
    }

    public void trackBitrate(int bitrate) {
        if (isEnabled()) {
            mBitrate = bitrate;
        }
    }

    public void trackCDNBytesLoaded(String multiCDNBytes) {
        if (isEnabled()) {
            mMultiCDNBytes = multiCDNBytes;
        }
    }

    public void trackDropFrameCount(int count) {
        if (isEnabled()) {
            mDropFrameCount = count;
        }
    }

    /**
     * trackPosition reads mLiveStreamType, so this must come first for live streams to report -1.
     * clear() does not reset this field.
     */
    public void trackStreamType(boolean liveMode) {
        if (isEnabled()) {
            mLiveStreamType = liveMode;
            mParams.putStreamType(liveMode);
        }
    }

    public void trackWindowMode(boolean isFullscreen) {
        if (isEnabled()) {
            // The params are written only on the first call after a clear or when the mode
            // changes, so repeated calls with the same value do nothing.
            if (mFullscreenMode == null || isFullscreen != mFullscreenMode) {
                mFullscreenMode = isFullscreen;
                mParams.putWindowMode(isFullscreen);
            }
        }
    }

    public void trackCodecInformationReady(Map<String, String> informations) {
        if (isEnabled()) {
            if (informations != null) {
                // For example, {codec=h264} becomes "codec:h264  " with two trailing spaces. The
                // order follows the map's iteration order.
                StringBuilder builder = new StringBuilder();
                for (String key : informations.keySet()) {
                    builder.append(key)
                            .append(":")
                            .append(informations.get(key))
                            .append("  ");
                }
                mParams.putPlayerInformation(builder.toString());
            }
        }
    }

    private boolean isEnabled() {
        return mConfig != null && mParams != null && mTimer != null;
    }

    /**
     * Resetting mFullscreenMode makes the next session report its window mode again. Nulling
     * mParams disables all track calls.
     */
    private void clear() {
        mID.set(0);
        mFullscreenMode = null;
        if (mParams != null) {
            mParams = null;
        }
    }

    /**
     * Sends only when the tracker is enabled and the config's enabled flag is on. The pairs are
     * handed to QoSHttpManager.request together with mRequestListener.
     */
    private void track(int eventType) {
        if (mConfig == null) {
            NLTrackLogger.e(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "qos config can not be null! "
                    + "please call QoSTrackerWrapper.updateConfigure(...) first.");
            return;
        }

        if (isEnabled() && mConfig.enabled) {
            QoSHttpManager.request(mConfig.serverUrl,
                    mConfig.formatEncode,
                    generateNameValuePair(eventType),
                    mRequestListener);
        }
    }

    private List<NameValuePair> generateNameValuePair(int eventType) {
        List<NameValuePair> values = null;
        // With mPlayTime at -1 and the default interval of 30 (seconds), the fourth message (id 3)
        // reports 3 * 30 = 90. With an interval of 5000 (ms) it reports 3 * 5000 / 1000 = 15.
        int id = mID.getAndIncrement();
        // without a known position, the play time is derived from the message count
        long playTime = mPlayTime == -1
                ? (mUpdateInterval > 1000 ? (id * mUpdateInterval) / 1000 : id * mUpdateInterval)
                : mPlayTime;
        long duration = mDuraion;
        int bitrate = mBitrate;
        String multiCDNBytes = mMultiCDNBytes;
        int dropFrameCount = mDropFrameCount;
        QoSParams params = mParams;

        // The session ID is written only after the app has been in the background once.
        if (!TextUtils.isEmpty(mSessionID) && mNeedCheckSessionId) {
            params.putSessionId(mSessionID);
        }

        params.putMsgID(id);
        params.putPlaytime(playTime);
        params.putStreamLength(duration);
        params.putBitrate(bitrate);
        params.putCDNBytesLoaded(multiCDNBytes);
        params.putDropFrameCount(dropFrameCount);

        // The context is read from the config's reference on every send, so the network type
        // reflects the current state.
        params.putNetworkType(mConfig.appContextReference.get());
        // An event type other than the three constants leaves values null.
        switch (eventType) {
            case EVENT_TYPE_HEARTBEAT:
                values = params.getHeartBeat();
                break;
            case EVENT_TYPE_STOP:
                values = params.getStop();
                break;
            case EVENT_TYPE_ERROR:
                values = params.getError();
                break;
        }
        return values;
    }

    /**
     * Logs each request and its response. onRequest stamps the uptime so that onRequestComplete
     * can log the elapsed milliseconds. mBuilder is reused by resetting its length before each
     * message.
     */
    public static class QoSHttpEventsListener implements QoSHttpManager.IHttpQosEventsListener {

        private long mRequestPosition;

        private final StringBuilder mBuilder = new StringBuilder();

        @Override
        public boolean shouldForwardRequest(List<NameValuePair> nameValuePairs) {
            return true;
        }

        @Override
        public void onRequest(List<NameValuePair> nameValuePairs) {
            mRequestPosition = SystemClock.uptimeMillis();
            NLTrackLogger.logHttpRequestParams(nameValuePairs);
        }

        @Override
        public void onRequestComplete(HttpResponse response) {
            int statusCode = response.getStatusLine().getStatusCode();
            mBuilder.setLength(0);
            mBuilder.append("response: ").append(statusCode);
            NLTrackLogger.v(NLTrackLogger.Prefix.QOS_TRACKER_LOG, mBuilder.toString());

            String entity = null;
            // If reading the body fails, entity stays null and is logged as "null" on a 200.
            try {
                entity = EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The body and the timing are logged only for status 200; other codes log just the
            // status line.
            if (statusCode == 200) {
                mBuilder.setLength(0);
                mBuilder.append("entity : ").append(entity);
                NLTrackLogger.v(NLTrackLogger.Prefix.QOS_TRACKER_LOG, mBuilder.toString());

                mBuilder.setLength(0);
                mBuilder.append("/-------------request: ")
                        .append(SystemClock.uptimeMillis() - mRequestPosition)
                        .append(" (ms) Total-------------/");
                NLTrackLogger.v(NLTrackLogger.Prefix.QOS_TRACKER_LOG, mBuilder.toString());
            }
        }

        @Override
        public void onException(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Event variant that leaves all logging to NLTrackLogger, passing it the request start time so
     * it can measure duration.
     */
    public static class QoSEventListener implements QoSHttpManager.IHttpQosEventsListener {

       private long mRequestPosition = 0;
       
       @Override
       public void onRequest(List<NameValuePair> nameValuePairs) {
           mRequestPosition = SystemClock.uptimeMillis();
           NLTrackLogger.logEventRequestParams(nameValuePairs);
       }

       @Override
       public void onRequestComplete(HttpResponse response) {
           NLTrackLogger.logEventComplete(response, mRequestPosition);
       }

       @Override
       public void onException(Exception e) {
           NLTrackLogger.logEventException(e);
       }

       @Override
       public boolean shouldForwardRequest(List<NameValuePair> data) {
           return true;
       }

    }

}
