/*
 * Connects player analytics callbacks to the shared QoSTrackerWrapper. QOS_MEDIA_ANALYTICS creates
 * an InnerMediaTracker for a player only when its request carries a QoSParams under QoSParams.KEY,
 * and starts periodic position updates for it; destroyTracker stops them. Each InnerMediaTracker
 * callback first runs the base SimpleMediaTracker logic and then forwards player state such as
 * startup time, bitrate, position, dropped frames and CDN bytes to the wrapper. Every forward goes
 * through QoSTrackerWrapper.getMediaTracker(), so the wrapper must exist beforehand.
 * NLQoSMediaTracker passes app foreground and background changes to the same wrapper.
 */
package com.garlavo.android.nltracking.qos;

import android.content.Context;

import com.garlavo.android.nltracking.js.NLTrackLogger;
import com.garlavo.android.nltracking.qos.bean.QoSParams;
import com.garlavo.media.control.MediaAnalytics;
import com.garlavo.media.control.MediaConfigurator;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaError;
import com.garlavo.media.core.DataType;

import java.util.Map;

public class QoSMediaTracker {

    private QoSMediaTracker() {
        //nothing to do!
    }

    private static class InnerMediaTracker extends MediaAnalytics.SimpleMediaTracker {

        /**
         * Fallback used when the player reports no current bitrate: taken from the configurator's
         * default bandwidth on open, then replaced by each switched bitrate divided by 1000.
         */
        private int mDefaultBitrate;

        /**
         * Loads this request's QoS parameters into the shared wrapper before any tracking call
         * reaches it.
         */
        public InnerMediaTracker(MediaControl player, QoSParams params) {
            super(player);
            QoSTrackerWrapper.getMediaTracker().inflateQosParams(params);
        }

        @Override
        public void trackOpen() {
            super.trackOpen();
            MediaConfigurator configurator = mPlayer.getConfigurator();
            if (configurator != null) {
                mDefaultBitrate = configurator.getDefaultBandwidth();
            }
            QoSTrackerWrapper.getMediaTracker().trackOpen();
        }

        @Override
        public void trackRelease(boolean opening) {
            super.trackRelease(opening);
            QoSTrackerWrapper.getMediaTracker().trackRelease();
        }

        @Override
        public void trackPrepared(long loadingTime) {
            // Sends startup time, stream type and window mode, then one full player snapshot, and
            // only after that starts the wrapper's tracking. The bitrate-switched flag is true
            // when a default bandwidth above zero is configured.
            super.trackPrepared(loadingTime);
            QoSTrackerWrapper.getMediaTracker().trackStartupTime(loadingTime);
            QoSTrackerWrapper.getMediaTracker().trackStreamType(mPlayer.isLive());
            QoSTrackerWrapper.getMediaTracker().trackWindowMode(mPlayer.isFullScreen());

            MediaConfigurator configurator = mPlayer.getConfigurator();
            QoSTrackerWrapper.getMediaTracker().trackBitrateSwitched(configurator != null && configurator.getDefaultBandwidth() > 0);
            DataType.IdBitrate idBitrate = mPlayer.getCurrentBitrate();
            int iniBitrate;
            // Example: a current bitrate of 2500000 is reported as 2500; with no current bitrate
            // the stored fallback is sent as it stands.
            if (idBitrate == null) {
                iniBitrate = mDefaultBitrate;
            } else {
                iniBitrate = idBitrate.bitrate / 1000;
            }
            QoSTrackerWrapper.getMediaTracker().trackPlayerUpdate(
                    mPlayer.getCurrentPosition(),
                    mPlayer.getDuration(),
                    iniBitrate,
                    mPlayer.getDropFrameCount(),
                    mPlayer.isFullScreen(),
                    mPlayer.getMultiCDNBytesString());
            QoSTrackerWrapper.getMediaTracker().startTrack();
        }

        @Override
        public void trackCompletion() {
            super.trackCompletion();
            QoSTrackerWrapper.getMediaTracker().trackCompletion();
            QoSTrackerWrapper.getMediaTracker().stopTrack();
        }

        @Override
        public void trackError(boolean fromMediaSource) {
            super.trackError(fromMediaSource);
            MediaError mediaError = mPlayer.getLastError();
            // With no recorded error, code -1 and a null message are sent.
            QoSTrackerWrapper.getMediaTracker().trackError(mediaError != null ? mediaError.what : -1,
                    mediaError != null ? mediaError.message : null);
        }

        @Override
        public void trackReset(boolean opening) {
            super.trackReset(opening);
            QoSTrackerWrapper.getMediaTracker().trackReset();
        }

        @Override
        public void trackBitrateSwitched(DataType.IdBitrate idBitrate) {
            super.trackBitrateSwitched(idBitrate);
            // A null bitrate is ignored; otherwise the divided value becomes the new fallback, and
            // the wrapper's int overload turns it into a flag that is true when above zero.
            if (idBitrate != null) {
                mDefaultBitrate = idBitrate.bitrate / 1000;
                QoSTrackerWrapper.getMediaTracker().trackBitrateSwitched(mDefaultBitrate);
            }
        }

        @Override
        public void trackCodecInformationReady(Map<String, String> codecInformation) {
            super.trackCodecInformationReady(codecInformation);
            QoSTrackerWrapper.getMediaTracker().trackCodecInformationReady(codecInformation);
        }

        @Override
        protected void trackPositionUpdate(long position) {
            super.trackPositionUpdate(position);
            DataType.IdBitrate currentBitrate = mPlayer.getCurrentBitrate();
            DataType.SeekRange seekRange = mPlayer.getSeekRange();
            // Live streams send the raw position; on-demand streams send it relative to the seek
            // range start when there is one, so position 65000 with a range starting at 5000 gives
            // 60000.
            long offset;
            if (mPlayer.isLive()) {
                offset = position;
            } else {
                if (seekRange != null) {
                    offset = position - seekRange.beginTime;
                } else {
                    offset = position;
                }
            }
            int bitrate;
            if (currentBitrate == null) {
                bitrate = mDefaultBitrate;
            } else {
                bitrate = currentBitrate.bitrate / 1000;
            }
            QoSTrackerWrapper.getMediaTracker().trackPlayerUpdate(offset
                    , mPlayer.getDuration()
                    , bitrate
                    , mPlayer.getDropFrameCount()
                    , mPlayer.isFullScreen()
                    , mPlayer.getMultiCDNBytesString());
        }
    }

    public static final MediaAnalytics QOS_MEDIA_ANALYTICS = new MediaAnalytics() {

        private static final int UPDATE_POSITION = 5 * 1000;

        // Returns null when the request has no QoSParams or holds a value of another type, the
        // latter without a log, so that media gets no QoS tracking.
        @Override
        public MediaTracker createTracker(MediaControl player) {
            Object params = player.getMediaRequest().getParam(QoSParams.KEY);
            InnerMediaTracker mediaTracker = null;
            if (params == null) {
                NLTrackLogger.e(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "MediaParams is null, so QoS media tracking will do nothing!");
            } else if (params instanceof QoSParams) {
                mediaTracker = new InnerMediaTracker(player, (QoSParams) params);
                mediaTracker.startUpdatePosition(UPDATE_POSITION);
            }
            return mediaTracker;
        }

        @Override
        public void destroyTracker(MediaTracker mediaTracker) {
            // Only trackers created here are stopped; null or other trackers are ignored.
            if (mediaTracker != null && mediaTracker instanceof InnerMediaTracker)
                ((InnerMediaTracker) mediaTracker).stopUpdatePosition();
        }
    };


    /**
     * Path NLQoSTracker uses to pass app lifecycle changes to the wrapper.
     */
    public static final class NLQoSMediaTracker {

        private NLQoSMediaTracker() {
            //nothing to do!
        }

        public static void notifyApplicationForeground(Context ctx) {
            QoSTrackerWrapper.getMediaTracker().onAppForeground(ctx);
        }

        public static void notifyApplicationBackground() {
            QoSTrackerWrapper.getMediaTracker().onAppBackground();
        }
    }
}
