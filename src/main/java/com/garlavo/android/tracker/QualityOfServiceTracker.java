/*
 * Supplies a media-analytics factory that attaches a QoS tracker to a player only when the
 * player's media request carries QosParams. The per-player tracker forwards player lifecycle
 * events to a GarlavoQosTracker and polls position at the UPDATE_POSITION interval, each update
 * sending position, duration, bitrate, bytes loaded, dropped frames and window mode. Current
 * bitrates are divided by 1000 before reporting, and the last known bitrate is used when the
 * player reports none.
 */
package com.garlavo.android.tracker;

import com.garlavo.android.tracker.qos.bean.QosParams;
import com.garlavo.media.control.MediaAnalytics;
import com.garlavo.media.control.MediaConfigurator;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.core.DataType;

public class QualityOfServiceTracker {
    public static final MediaAnalytics MEDIA_ANALYTICE_FACTORY = new MediaAnalytics() {
        private static final int UPDATE_POSITION = 5000;
        @Override
        public MediaTracker createTracker(MediaControl player) {
            // Stays null when no QosParams are present, so that playback gets no QoS tracker.
            NeuQosTracker tracker = null;
            MediaRequest mediaRequest = player.getMediaRequest();
            Object o = mediaRequest.getParam(QosParams.KEY);
            if(o!=null && o instanceof QosParams){
                QosParams params = (QosParams)o;
                tracker = new NeuQosTracker(player,params);
                tracker.startUpdatePosition(UPDATE_POSITION);
            }
            return tracker;
        }

        @Override
        public void destroyTracker(MediaTracker tracker) {

            // Only trackers made by this factory have their position polling stopped; other types
            // are left as they are.
            if( tracker!= null && tracker instanceof NeuQosTracker ){
                ((NeuQosTracker)tracker).stopUpdatePosition();
            }
        }
    };

    private static class NeuQosTracker extends MediaAnalytics.SimpleMediaTracker {
        private final GarlavoQosTracker mTracker;
        /**
         * Last known bitrate: set from the configurator's default bandwidth at open, then to each
         * switched bitrate divided by 1000; used when the player reports no current bitrate.
         */
        private int mDefaultBitrate;

        public NeuQosTracker(MediaControl player,QosParams params) {
           super(player);
           mTracker = new GarlavoQosTracker(params);
        }

        @Override
        public void trackOpen() {
            super.trackOpen();
            MediaConfigurator config = mPlayer.getConfigurator();
            if(config != null){
                mDefaultBitrate = config.getDefaultBandwidth();
            }
            mTracker.trackOpen();
        }

        @Override
        public void trackRelease(boolean openingMedia) {
            super.trackRelease(openingMedia);
            mTracker.trackRelease();
        }

        @Override
        public void trackPrepared(long prepareTime) {
            super.trackPrepared(prepareTime);
            mTracker.trackStartupTime(prepareTime);
            mTracker.trackStreamType(mPlayer.isLive());
            mTracker.trackWindowMode(mPlayer.isFullScreen());
            MediaConfigurator config = mPlayer.getConfigurator();
            // Reports a switch as true when a positive default bandwidth is configured, false when
            // there is no configurator.
            mTracker.trackBitrateSwitched(config != null && config.getDefaultBandwidth() > 0);

            DataType.IdBitrate iBitrate = mPlayer.getCurrentBitrate();
            // For example a current bitrate of 1500000 is reported as 1500; with no current
            // bitrate, mDefaultBitrate is used as is.
            int bitrate = iBitrate == null ? mDefaultBitrate : iBitrate.bitrate/1000;
            mTracker.trackPlayerUpdate(mPlayer.getCurrentPosition(),
                    mPlayer.getDuration(),
                    bitrate,
                    mPlayer.getBytesLoaded(),
                    mPlayer.getDropFrameCount(),
                    mPlayer.isFullScreen());
            // Tracking starts only after the first full snapshot has been sent.
            mTracker.startTrack();

        }

        @Override
        public void trackCompletion() {
            super.trackCompletion();
            mTracker.trackCompletion();
            mTracker.stopTrack();
        }

        @Override
        public void trackError(boolean openingMedia) {
            super.trackError(openingMedia);
            mTracker.trackError(openingMedia);
        }

        @Override
        public void trackReset(boolean softReset) {
            super.trackReset(softReset);
            mTracker.trackReset();
        }

        @Override
        public void trackBitrateSwitched(DataType.IdBitrate bitrate) {
            super.trackBitrateSwitched(bitrate);
            // A null switch leaves the last known bitrate unchanged and reports nothing.
            if(bitrate != null){
                mDefaultBitrate = bitrate.bitrate/1000;
                mTracker.trackBitrateSwitched(mDefaultBitrate);
            }
        }

        @Override
        protected void trackPositionUpdate(long postion) {
            super.trackPositionUpdate(postion);
            DataType.IdBitrate iBitrate = mPlayer.getCurrentBitrate();
            int bitrate = iBitrate == null ? mDefaultBitrate : iBitrate.bitrate/1000;
            mTracker.trackPlayerUpdate(postion,mPlayer.getDuration(),bitrate,mPlayer.getBytesLoaded(), mPlayer.getDropFrameCount(),mPlayer.isFullScreen());
        }
    }
}
