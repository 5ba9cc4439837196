// Stand-in for the maker's media SDK: the parts a video controller works with (bars, seek bar).
package com.garlavo.media.control;

public interface VideoController {

    interface ControlBar {
        void setSupported(boolean supported);
    }

    /** What the seek bar shows; percent runs 0..1. */
    class SeekState {
        public boolean available;
        public boolean live;
        public float percent;
    }

    interface SeekStateObserver {
        void onStateChanged(SeekState state);
    }

    interface SeekStateProvider {
        float getPercent();

        void setOnSeekStateChangeListener(OnSeekStateChangeListener listener);

        /** state: 1 = drag start, 2 = dragging, 0 = drag end. */
        interface OnSeekStateChangeListener {
            void onSeekStateChanged(SeekStateProvider provider, int state);
        }
    }
}
