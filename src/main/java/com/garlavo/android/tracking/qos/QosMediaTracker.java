/*
 * Turns player lifecycle callbacks into QoS tracking requests. The constructor loads a JS tracking
 * module and builds base params from the config and the player's current request. It also creates
 * a timer, a media collector and an EPG helper tied to the player. Each callback updates the
 * collector, then snapshots its map, adds network type, session id and base params, runs it
 * through the JS module, and sends the result to the configured server if it passes a validity
 * check. Timer ticks send heartbeat snapshots, and mHasTrackStopEvent keeps an end report from
 * being repeated within one playback.
 */
package com.garlavo.android.tracking.qos;

import android.content.Context;

import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.core.bean.Epg;
import com.garlavo.android.tracking.core.bean.EpgHelper;
import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.android.tracking.core.tracker.NLTrackMediaAnalytics;
import com.garlavo.android.tracking.core.tracker.NLTrackerLog;
import com.garlavo.android.tracking.js.JSTrackingEngine;
import com.garlavo.android.tracking.js.JSTrackingModule;
import com.garlavo.media.control.MediaAnalytics;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.core.DataType;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

class QosMediaTracker extends MediaAnalytics.SimpleMediaTracker implements QoSTimer.EventsListener,
        NLTrackMediaAnalytics {

    private static final String TAG = "QoS_MediaTracker";

    /**
     * Script loaded by requireJSModule; if loading fails, mJSTrackingModule stays null and every
     * report method in this class does nothing.
     */
    private static final String JS_PATH = "js/qos.js";


    private JSTrackingModule mJSTrackingModule;

    private String mServerUrl;
    private NLTrackingBasicParams mTrackingParams;

    private final Context mApplicationContext;

    private QoSTimer mQoSTimer;
    private QoSMediaCollector mMediaCollector;
    private EpgHelper mEpgHelper;

    /**
     * Set once completion or error has sent an end report; trackOpen and trackPrepared clear it
     * for the next playback.
     */
    private boolean mHasTrackStopEvent;

    public QosMediaTracker(Context applicationContext, MediaControl player, QoSConfig qoSConfig) {
        super(player);
        mHasTrackStopEvent = false;

        mApplicationContext = applicationContext;
        mServerUrl = qoSConfig.getServerUrl();
        mJSTrackingModule = requireJSModule(mApplicationContext);
        // Base params are built once, from the request the player holds at construction time;
        // updateMediaParams can add to them later.
        mTrackingParams = getTrackingParamsInRequest(mApplicationContext, player, qoSConfig.getTrackingBasicParams());
        mQoSTimer = new QoSTimer(this, qoSConfig.getUpdateInterval());
        mMediaCollector = new QoSMediaCollector(player);
        mEpgHelper = new EpgHelper(player);

        NLTrackerLog.v(TAG, "-------------------------------------------------------------------");
        NLTrackerLog.v(TAG, "server:" + mServerUrl);
        NLTrackerLog.v(TAG, "updateInterval:" + qoSConfig.getUpdateInterval());
        NLTrackerLog.v(TAG, "-------------------------------------------------------------------");
    }

    @Override
    public void updateMediaParams(NLTrackingBasicParams params) {
        if (mTrackingParams != null) {
            // New values go into the same base params object, so they are included in every later
            // report.
            mTrackingParams.putAll(params);
        }

        if (mEpgHelper != null) {
            mEpgHelper.updateMediaParams(params);
        }
    }

    @Override
    public void stopUpdatePosition() {
        // The timer is released and dropped for good. After this, each timer call in the callbacks
        // is skipped by its null check, and trackPrepared no longer sends start, metadata or
        // heartbeat reports.
        if (mQoSTimer != null) {
            mQoSTimer.release();
            mQoSTimer = null;
        }

        super.stopUpdatePosition();
    }

    @Override
    public void trackOpen() {
        mHasTrackStopEvent = false;      // 重置停止标记，让再次播放时可以重新发送停止事件

        mMediaCollector.mediaOpened();
        if (mQoSTimer != null) {
            mQoSTimer.initState();
        }
    }

    @Override
    public void trackPrepared(long delay) {
        mHasTrackStopEvent = false;      // 重置停止标记，让再次播放时可以重新发送停止事件

        mMediaCollector.mediaPrepared();
        if (mQoSTimer != null) {
            // When the timer reports itself paused, the start, metadata and first heartbeat
            // reports are skipped, but start() is still called below.
            if (!mQoSTimer.isPaused()) {
                HashMap<String, Object> heartbeatEvent = mMediaCollector.getHashMap();
                HashMap<String, Object> startEvent = new HashMap<>(heartbeatEvent);

                // Order of reports: start first, then metadata, then the first heartbeat.
                trackVideoStart(startEvent);
                trackVideoMetadata(startEvent);

                trackMediaEvent(heartbeatEvent);
            }
            mQoSTimer.start();
        }
    }

    @Override
    public void trackCompletion() {
        if (mQoSTimer != null) {
            mQoSTimer.stop();
        }
        mMediaCollector.mediaComplete();

        // The end snapshot is sent first, then a copy marked as the 100 percent progress point.
        // Setting the flag stops a later error or release from sending another end report.
        if (!mHasTrackStopEvent) {
            mHasTrackStopEvent = true;
            HashMap<String, Object> endEvent = mMediaCollector.getHashMap();
            trackMediaEvent(endEvent);

            HashMap<String, Object> _100PctEvent = new HashMap<>(endEvent);// 播放进度 100%
            _100PctEvent.put("_mediaAction", "PCT");
            _100PctEvent.put("_pctValue", "100");
            trackMediaEvent(_100PctEvent);
        }
    }

    @Override
    public void trackReset(boolean openingMedia) {
        if (mQoSTimer != null) {
            mQoSTimer.pause();
        }
        // Reset only pauses the timer and sends nothing, unlike completion, release and error,
        // which stop it.
        mMediaCollector.mediaReset();
    }

    @Override
    public void trackRelease(boolean openingMedia) {
        if (mQoSTimer != null) {
            mQoSTimer.stop();
        }
        mMediaCollector.mediaRelease();

        // A final snapshot goes out only if completion or error has not already sent one; release
        // leaves the flag as it is.
        if (!mHasTrackStopEvent) {
            trackMediaEvent(mMediaCollector.getHashMap());
        }
    }

    @Override
    public void trackError(boolean fromMediaPlayer) {
        if (mQoSTimer != null) {
            mQoSTimer.stop();
        }
        mMediaCollector.mediaError();

        if (!mHasTrackStopEvent) {
            mHasTrackStopEvent = true;
            trackMediaEvent(mMediaCollector.getHashMap());
        }
    }

    @Override
    public void trackBitrateSwitched(DataType.IdBitrate bitrate) {
        mMediaCollector.switchBitrate(bitrate);
    }

    @Override
    public void trackOnBufferTime(long bufferTime) {
        mMediaCollector.trackOnBufferTime(bufferTime);
    }

    @Override
    public void trackResume(boolean fromPause) {
        super.trackResume(fromPause);
        // The superclass call runs every time, but the collector only counts a resume that follows
        // a pause.
        if (fromPause) {
            mMediaCollector.mediaResume();
        }
    }

    @Override
    public void trackPause(boolean fromResume) {
        super.trackPause(fromResume);
        // Only a pause that comes out of playing is passed on to the collector.
        if (fromResume) {
            mMediaCollector.mediaPaused();
        }
    }

    @Override
    public void onInterval(int index) {
        trackMediaEvent(mMediaCollector.getHashMap());
    }

    private void trackVideoStart(HashMap<String, Object> params) {
        if (mJSTrackingModule != null) {
            Map<String, Object> params2 = new HashMap<>(params);
            params2.put("_networkType", QoSUtil.getNetworkType(mApplicationContext));
            params2.put("_sessionID", QoSUtil.getSessionID(mApplicationContext, false));
            // Setting _trackCategory and _mediaAction to null overwrites any value the snapshot
            // held for them, so this goes out as a plain VIDEO START report.
            params2.put("_trackType", "VIDEO");
            params2.put("_trackCategory", null);
            params2.put("_trackAction", "START");
            params2.put("_mediaAction", null);
            mTrackingParams.merge(params2);

            Map<String, String> stringMap = mJSTrackingModule.track(params2);
            if (stringMap != null) {
                // Copied into a TreeMap, so both the validity check and the connection receive a
                // map sorted by key.
                Map<String, String> stringMap1 = new TreeMap<>(stringMap);
                if (QoSUtil.QoSParamUtil.checkParamsMapValid(stringMap1, params2)) {
                    QoSHttpConnection.connect(mServerUrl, stringMap1);
                }
            }
        }
    }

    private void trackVideoMetadata(HashMap<String, Object> params) {
        if (mJSTrackingModule != null) {
            Map<String, Object> params2 = new HashMap<>(params);
            params2.put("_networkType", QoSUtil.getNetworkType(mApplicationContext));
            params2.put("_sessionID", QoSUtil.getSessionID(mApplicationContext, false));
            params2.put("_trackType", "VIDEO");
            // Same as the start report, except that the category is METADATA and _trackAction is
            // cleared instead.
            params2.put("_trackCategory", "METADATA");
            params2.put("_trackAction", null);
            params2.put("_mediaAction", null);
            mTrackingParams.merge(params2);

            Map<String, String> stringMap = mJSTrackingModule.track(params2);
            if (stringMap != null) {
                Map<String, String> stringMap1 = new TreeMap<>(stringMap);
                if (QoSUtil.QoSParamUtil.checkParamsMapValid(stringMap1, params2)) {
                    QoSHttpConnection.connect(mServerUrl, stringMap1);
                }
            }
        }
    }

    private void trackMediaEvent(HashMap<String, Object> params) {
        if (mJSTrackingModule != null) {
            Map<String, Object> params2 = new HashMap<>(params);
            params2.put("_networkType", QoSUtil.getNetworkType(mApplicationContext));
            params2.put("_sessionID", QoSUtil.getSessionID(mApplicationContext, false));
            mTrackingParams.merge(params2);

            Epg epg = mEpgHelper.getEpg();
            if (epg != null) {
                // EPG fields are put in last, so they overwrite any snapshot keys with the same
                // names.
                params2.putAll(epg.toMap());
            }

            Map<String, String> stringMap = mJSTrackingModule.trackMedia(params2);
            if (stringMap != null) {
                // The collector's byte counts are added after the JS step, so they bypass the JS
                // module and replace any output keys with the same names.
                stringMap.putAll(mMediaCollector.getCNDBytes());
                Map<String, String> stringMap1 = new TreeMap<>(stringMap);
                if (QoSUtil.QoSParamUtil.checkParamsMapValid(stringMap1, params2)) {
                    QoSHttpConnection.connect(mServerUrl, stringMap1);
                }
            }
        }
    }

    /**
     * Any exception while loading the script is printed and turned into null, so construction
     * still succeeds but the tracker sends nothing.
     */
    private synchronized JSTrackingModule requireJSModule(final Context context) {
        try {
            return JSTrackingEngine.getInstance(context).require(JS_PATH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static NLTrackingBasicParams getTrackingParamsInRequest(Context context, MediaControl player, NLTrackingBasicParams defTrackingParams) {
        // Starts from the config defaults. Values from the request are put afterwards, so they win
        // on matching keys.
        NLTrackingBasicParams trackingParams = new NLTrackingBasicParams(defTrackingParams);

        MediaRequest request = player.getMediaRequest();
        if (request != null) {
            // _streamURL and the per-request params are only added when the player already has a
            // request at construction time.
            trackingParams.put("_streamURL", request.getDataSource());
            NLTrackingBasicParams requestTrackingParams = NLTracking.getInstance().getMediaTrackingParams(request);

            if (requestTrackingParams != null) {
                QoSUtil.initTrackingParameters(context, requestTrackingParams);
                trackingParams.putAll(requestTrackingParams);
            }
        }
        return trackingParams;
    }
}
