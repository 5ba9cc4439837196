/*
 * Produces periodic callbacks by posting a self-repeating Handler message. States move among
 * pending, running, paused and stopped, and the period comes from scheduleAtFixedRate; every
 * public action is a no-op while the period is not positive. start() posts the first tick with no
 * delay, and each handled tick queues the next one before calling the listener.
 */
package com.garlavo.android.nltracking.qos.media;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.garlavo.android.nltracking.js.NLTrackLogger;

public class Timer {

    private static final int MSG_TIMER = 1;

    private static final int STATE_PENDING = 0;

    private static final int STATE_RUNNING = 1;

    private static final int STATE_PAUSE = 2;

    private static final int STATE_STOP = 3;

    private int mState = STATE_PENDING;

    /**
     * Holds the absolute uptime of the next tick while running, the remaining delay while paused,
     * and -1 after stop or release.
     */
    private long mNextTime = -1;

    private long mPeriod;

    private final EventsListener mListener;

    private final TimerHandler mTimerHandler;

    public Timer(EventsListener listener) {
        mListener = listener;
        mTimerHandler = new TimerHandler();
    }

    public void initState() {
        mState = STATE_PENDING;
    }

    public void start() {
        if (isEnabled()) {
            // Starting from pending or stopped fires the first tick immediately (delay 0);
            // handleMessage then recomputes mNextTime.
            if (mState == STATE_PENDING || mState == STATE_STOP) {
                mState = STATE_RUNNING;
                mNextTime = SystemClock.uptimeMillis() + mPeriod;
                mTimerHandler.start(0);
                NLTrackLogger.v(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "Timer be started! period: " + mPeriod + " ms");
            } else if (mState == STATE_PAUSE) {
                resume();
            }
        }
    }

    public void pause() {
        // Requiring mNextTime > 0 means a timer that was stopped, released or never started cannot
        // be paused.
        if (isEnabled() && mState != STATE_PAUSE && mNextTime > 0) {
            mState = STATE_PAUSE;
            // keep the remaining delay until the next tick
            mNextTime = mNextTime - SystemClock.uptimeMillis();
            // A remaining delay under one second is rounded to 0: for example, 700 ms left makes
            // resume fire at once, while 12000 ms left fires 12000 ms after resume.
            if (mNextTime < 0 || mNextTime < 1000) {
                mNextTime = 0;
            }
            mTimerHandler.stop();
            NLTrackLogger.v(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "Timer pause.");
        }
    }

    public void stop() {
        if (isEnabled()) {
            mState = STATE_STOP;
            mNextTime = -1;
            mTimerHandler.stop();
            NLTrackLogger.v(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "Timer stop.");
        }
    }

    public void release() {
        if (isEnabled()) {
            mState = STATE_PENDING;
            mNextTime = -1;
            mTimerHandler.stop();
            NLTrackLogger.v(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "Timer destroy.");
        }
    }

    public void scheduleAtFixedRate(long time) {
        // A non-positive time only prints a warning. The period then ends up at 0 or below, which
        // disables the timer.
        if (time <= 0) {
            System.out.println("period time is less or equal 0!");
        }
        // values up to 1000 are taken as seconds
        mPeriod = time <= 1000 ? time * 1000 : time;
    }

    public boolean isRunning() {
        return isEnabled() && mState == STATE_RUNNING;
    }

    public boolean isPaused() {
        return isEnabled() && mState == STATE_PAUSE;
    }

    public boolean isInCallbackState() {
        return isEnabled() && mState != STATE_PENDING && mState != STATE_STOP;
    }

    private void resume() {
        // Resuming needs a non-negative remaining delay, so a stopped or released timer (-1) is
        // not restarted this way.
        if (isEnabled() && mNextTime >= 0) {
            mState = STATE_RUNNING;
            mTimerHandler.start(mNextTime);
            NLTrackLogger.v(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "Timer resume "
                    + ",next timer will be " + mNextTime + " ms later.");
        }
    }

    private boolean isEnabled() {
        return mPeriod > 0;
    }

    @SuppressLint("HandlerLeak")
    private final class TimerHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // The next message is queued before the listener runs, so the period counts from the
            // start of this tick rather than from when the listener returns.
            sendEmptyMessageDelayed(MSG_TIMER, mPeriod);
            mNextTime = SystemClock.uptimeMillis() + mPeriod;
            NLTrackLogger.v(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "onTimer, next time is " + mPeriod + " ms later.");

            if (isInCallbackState()) {
                mListener.onTimer();
            } else {
                NLTrackLogger.v(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "Timer exit.");
            }
        }

        public void start(long time) {
            clearMessage();
            sendEmptyMessageDelayed(MSG_TIMER, time);
        }

        public void stop() {
            clearMessage();
        }

        private void clearMessage() {
            removeMessages(MSG_TIMER);
        }
    }

    public interface EventsListener {

        void onTimer();
    }
}
