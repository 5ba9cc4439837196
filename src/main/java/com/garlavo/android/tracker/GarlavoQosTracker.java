/*
 * Adapts the NLQosTracker base to player events by grouping its per-metric track calls into
 * prepared, update, error and completion steps. Tracking is started by trackPrepared and stopped
 * by completion or an error, and trackRelease also calls release after the base has reported the
 * release.
 */
package com.garlavo.android.tracker;

import com.garlavo.android.tracker.qos.NLQosTracker;
import com.garlavo.android.tracker.qos.bean.QosParams;

public class GarlavoQosTracker extends NLQosTracker {
    public GarlavoQosTracker(QosParams params) {
        super(params);
    }

    @Override
    public void trackOpen() {
        super.trackOpen();

    }

    @Override
    public void trackRelease() {
        super.trackRelease();
        release();
    }


    /**
     * Position is reported as 0 against the full duration before tracking starts.
     */
    public void trackPrepared(long startTime, boolean liveStream, boolean fullScreen, long duration) {
        trackStartupTime(startTime);
        trackStreamType(liveStream);
        trackWindowMode(fullScreen);
        trackPosition(0L, duration);
        startTrack();
    }

    @Override
    public void trackCompletion() {
        super.trackCompletion();
        stopTrack();
    }

    public void trackError( boolean openingMeida ){
        trackError();
        stopTrack();
    }

    public void trackReset( boolean openingMeida ){
        trackReset();
    }
    /**
     * Reports only whether a positive bitrate is known; for example 0 becomes false and 800
     * becomes true.
     */
    public void trackBitrateSwitched(int bitrate) {
        trackBitrateSwitched(bitrate > 0);
    }

    /**
     * Sends one snapshot of player state; called from the position polling of the media tracker as
     * well as at prepare time.
     */
    public void trackPlayerUpdate(long position, long duration, int bitrate, long bytes, int dropFrameCount, boolean fullScreen) {
        trackPosition(position, duration);
        trackBitrate(bitrate);
        trackBytesLoaded(bytes);
        trackDropFrameCount(dropFrameCount);
        trackWindowMode(fullScreen);
    }

}
