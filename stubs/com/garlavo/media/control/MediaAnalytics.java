// Stand-in for the maker's media SDK: makes trackers for each opened media and feeds them player events.
package com.garlavo.media.control;

import android.os.Handler;
import android.os.Looper;

import com.garlavo.media.core.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface MediaAnalytics {

    /** Returns null when this media is not to be tracked. */
    MediaTracker createTracker(MediaControl player);

    void destroyTracker(MediaTracker tracker);

    interface MediaTracker {
        void trackOpen();

        void trackPreparing();

        void trackPrepared(long loadingTime);

        void trackPause(boolean fromResume);

        void trackResume(boolean fromPause);

        void trackSeek(long position);

        void trackSeekCompleted();

        void trackCompletion();

        void trackError(boolean fromMediaPlayer);

        void trackReset(boolean openingMedia);

        void trackRelease(boolean openingMedia);

        void trackBitrateSwitched(DataType.IdBitrate bitrate);

        void trackCodecInformationReady(Map<String, String> codecInformation);

        void trackOnBufferTime(long bufferTime);
    }

    /** Does nothing on each event; while started, reports the player's position every interval. */
    class SimpleMediaTracker implements MediaTracker {
        protected MediaControl mPlayer;
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private int mInterval;
        private final Runnable mUpdate = new Runnable() {
            @Override
            public void run() {
                if (mPlayer.isPlaying()) trackPositionUpdate(mPlayer.getCurrentPosition());
                mHandler.postDelayed(this, mInterval);
            }
        };

        public SimpleMediaTracker(MediaControl player) {
            mPlayer = player;
        }

        public void startUpdatePosition() {
            startUpdatePosition(1000);
        }

        public void startUpdatePosition(int intervalMs) {
            mInterval = intervalMs;
            mHandler.removeCallbacks(mUpdate);
            mHandler.postDelayed(mUpdate, intervalMs);
        }

        public void stopUpdatePosition() {
            mHandler.removeCallbacks(mUpdate);
        }

        protected void trackPositionUpdate(long position) {
        }

        @Override public void trackOpen() { }
        @Override public void trackPreparing() { }
        @Override public void trackPrepared(long loadingTime) { }
        @Override public void trackPause(boolean fromResume) { }
        @Override public void trackResume(boolean fromPause) { }
        @Override public void trackSeek(long position) { }
        @Override public void trackSeekCompleted() { }
        @Override public void trackCompletion() { }
        @Override public void trackError(boolean fromMediaPlayer) { }
        @Override public void trackReset(boolean openingMedia) { }
        @Override public void trackRelease(boolean openingMedia) { }
        @Override public void trackBitrateSwitched(DataType.IdBitrate bitrate) { }
        @Override public void trackCodecInformationReady(Map<String, String> codecInformation) { }
        @Override public void trackOnBufferTime(long bufferTime) { }
    }

    /** Passes each event on to mInnerTracker, when there is one. */
    class WrappedMediaTracker implements MediaTracker {
        protected MediaTracker mInnerTracker;

        @Override public void trackOpen() { if (mInnerTracker != null) mInnerTracker.trackOpen(); }
        @Override public void trackPreparing() { if (mInnerTracker != null) mInnerTracker.trackPreparing(); }
        @Override public void trackPrepared(long t) { if (mInnerTracker != null) mInnerTracker.trackPrepared(t); }
        @Override public void trackPause(boolean b) { if (mInnerTracker != null) mInnerTracker.trackPause(b); }
        @Override public void trackResume(boolean b) { if (mInnerTracker != null) mInnerTracker.trackResume(b); }
        @Override public void trackSeek(long p) { if (mInnerTracker != null) mInnerTracker.trackSeek(p); }
        @Override public void trackSeekCompleted() { if (mInnerTracker != null) mInnerTracker.trackSeekCompleted(); }
        @Override public void trackCompletion() { if (mInnerTracker != null) mInnerTracker.trackCompletion(); }
        @Override public void trackError(boolean b) { if (mInnerTracker != null) mInnerTracker.trackError(b); }
        @Override public void trackReset(boolean b) { if (mInnerTracker != null) mInnerTracker.trackReset(b); }
        @Override public void trackRelease(boolean b) { if (mInnerTracker != null) mInnerTracker.trackRelease(b); }
        @Override public void trackBitrateSwitched(DataType.IdBitrate b) { if (mInnerTracker != null) mInnerTracker.trackBitrateSwitched(b); }
        @Override public void trackCodecInformationReady(Map<String, String> m) { if (mInnerTracker != null) mInnerTracker.trackCodecInformationReady(m); }
        @Override public void trackOnBufferTime(long t) { if (mInnerTracker != null) mInnerTracker.trackOnBufferTime(t); }
    }

    /** Asks every added analytics for a tracker and sends each event to all of them. */
    class MergedMediaAnalytics implements MediaAnalytics {
        private final List<MediaAnalytics> mChildren = new ArrayList<MediaAnalytics>();

        public void add(MediaAnalytics analytics) {
            if (analytics != null && !mChildren.contains(analytics)) mChildren.add(analytics);
        }

        @Override
        public MediaTracker createTracker(MediaControl player) {
            MergedTracker merged = new MergedTracker();
            for (MediaAnalytics child : mChildren) {
                MediaTracker t = child.createTracker(player);
                if (t != null) {
                    merged.owners.add(child);
                    merged.trackers.add(t);
                }
            }
            return merged.trackers.isEmpty() ? null : merged;
        }

        @Override
        public void destroyTracker(MediaTracker tracker) {
            if (tracker instanceof MergedTracker) {
                MergedTracker merged = (MergedTracker) tracker;
                for (int i = 0; i < merged.trackers.size(); i++) {
                    merged.owners.get(i).destroyTracker(merged.trackers.get(i));
                }
            }
        }

        private static class MergedTracker implements MediaTracker {
            final List<MediaAnalytics> owners = new ArrayList<MediaAnalytics>();
            final List<MediaTracker> trackers = new ArrayList<MediaTracker>();

            @Override public void trackOpen() { for (MediaTracker t : trackers) t.trackOpen(); }
            @Override public void trackPreparing() { for (MediaTracker t : trackers) t.trackPreparing(); }
            @Override public void trackPrepared(long l) { for (MediaTracker t : trackers) t.trackPrepared(l); }
            @Override public void trackPause(boolean b) { for (MediaTracker t : trackers) t.trackPause(b); }
            @Override public void trackResume(boolean b) { for (MediaTracker t : trackers) t.trackResume(b); }
            @Override public void trackSeek(long p) { for (MediaTracker t : trackers) t.trackSeek(p); }
            @Override public void trackSeekCompleted() { for (MediaTracker t : trackers) t.trackSeekCompleted(); }
            @Override public void trackCompletion() { for (MediaTracker t : trackers) t.trackCompletion(); }
            @Override public void trackError(boolean b) { for (MediaTracker t : trackers) t.trackError(b); }
            @Override public void trackReset(boolean b) { for (MediaTracker t : trackers) t.trackReset(b); }
            @Override public void trackRelease(boolean b) { for (MediaTracker t : trackers) t.trackRelease(b); }
            @Override public void trackBitrateSwitched(DataType.IdBitrate b) { for (MediaTracker t : trackers) t.trackBitrateSwitched(b); }
            @Override public void trackCodecInformationReady(Map<String, String> m) { for (MediaTracker t : trackers) t.trackCodecInformationReady(m); }
            @Override public void trackOnBufferTime(long l) { for (MediaTracker t : trackers) t.trackOnBufferTime(l); }
        }
    }
}
