/*
 * Holds the single QoSTracker instance that every media callback and configuration call shares,
 * created lazily by newTracker and read through getMediaTracker, which returns null before
 * creation. It adapts player-side calls to the inherited QoSTracker methods: release and
 * completion also tear down or stop tracking, a bitrate number becomes a flag, and one player
 * update fans out into position, bitrate, dropped-frame, window-mode and CDN-byte calls. It is
 * also the tracker NLQoSTracker hands out when no script is used.
 */
package com.garlavo.android.nltracking.qos;

import android.content.Context;

import com.garlavo.android.nltracking.NLTracking;
import com.garlavo.android.nltracking.bean.TrackMedia;
import com.garlavo.android.nltracking.js.NLTrackLogger;
import com.garlavo.android.nltracking.qos.bean.QoSConfig;
import com.garlavo.android.nltracking.qos.media.QoSTracker;
import com.garlavo.media.control.MediaAnalytics;
import com.garlavo.media.control.MediaRequest;

public class QoSTrackerWrapper extends QoSTracker implements NLTracking.ITracker {

    private static QoSTrackerWrapper sQOS_TRACKER_WRAPPER;


    private QoSTrackerWrapper() {
        //nothing to do!
    }

    /**
     * A null config resets the timer, request listener and interval to 30000 but keeps any earlier
     * config; otherwise config.updateInterval is multiplied by 1000, so 10 becomes 10000.
     */
    public void configureMeasurement(QoSConfig config) {
        if(config == null) {
            mTimer = null;
            mRequestListener = null;
            mUpdateInterval = 30 * 1000L;
            if(mConfig == null)
                NLTrackLogger.e(NLTrackLogger.Prefix.QOS_TRACKER_LOG,"qos config can not be null! please call QoSTrackerWrapper.updateConfigure(...) first.");
        }else {
            mConfig = config;
            mUpdateInterval = config.updateInterval * 1000L;
        }
    }

    /**
     * Creates the one instance on first use and returns it on every later call.
     */
    public static NLTracking.ITracker newTracker() {
        if (sQOS_TRACKER_WRAPPER == null) {
            sQOS_TRACKER_WRAPPER = new QoSTrackerWrapper();
        }
        return sQOS_TRACKER_WRAPPER;
    }


    /**
     * Unlike newTracker this never creates the instance, so its result is only usable after
     * newTracker has run.
     */
    public static QoSTrackerWrapper getMediaTracker() {
        if (sQOS_TRACKER_WRAPPER == null) {
            NLTrackLogger.i(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "Instance is null, and QoS media tracking will do nothing!");
        }
        return sQOS_TRACKER_WRAPPER;
    }

    public QoSConfig providQosConfig(){
        return mConfig;
    }

    @Override
    public void trackOpen() {
        super.trackOpen();
    }

    @Override
    public void trackRelease() {
        super.trackRelease();
        // After the base release tracking, also calls release().
        release();
    }

    @Override
    public void trackCompletion() {
        super.trackCompletion();
        stopTrack();
    }

    /**
     * Any error reported this way also stops tracking; fromMediaSource is not used.
     */
    public void trackError(boolean fromMediaSource, int errorCode, String errorMsg) {
        trackError(errorCode, errorMsg);
        stopTrack();
    }

    public void trackReset(boolean openingMeida) {
        trackReset();
    }

    public void trackBitrateSwitched(int bitrate) {
        trackBitrateSwitched(bitrate > 0);
    }

    /**
     * Breaks one player snapshot into separate QoSTracker calls; QoSMediaTracker passes bandwidth
     * already divided by 1000, or its stored fallback.
     */
    public void trackPlayerUpdate(long position
            , long duration
            , int bandwidth
            , int dropedFrame
            , boolean fullScreen
            , String cdnBytesString) {
        trackPosition(position, duration);
        trackBitrate(bandwidth);
        trackDropFrameCount(dropedFrame);
        trackWindowMode(fullScreen);
        trackCDNBytesLoaded(cdnBytesString);
    }

    @Override
    public void initMediaRequest(MediaRequest request, TrackMedia media) {
        TrackMediaAssistant.initMediaRequest(request, media);
    }

    /**
     * Lifecycle changes reach this wrapper through QoSMediaTracker.NLQoSMediaTracker, which
     * NLQoSTracker calls; when this wrapper is the tracker handed out, these two calls have no
     * effect.
     */
    @Override
    public void notifyApplicationForeground(Context context) {
        //实现参考NLQoSTracker
    }

    @Override
    public void notifyApplicationBackground() {
        //实现参考NLQoSTracker
    }

    @Override
    public MediaAnalytics getMediaAnalytics() {
        return QoSMediaTracker.QOS_MEDIA_ANALYTICS;
    }
}
