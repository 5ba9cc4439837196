/*
 * Vertical layout whose HisenseVideoView child is revealed by animating its height from 0 to
 * mMaxVideoHeight and hidden by collapsing it to 0 at once. mMaxVideoHeight is computed in
 * onMeasure as 16:9 of the video's width, or the whole measured height in fullscreen. The height
 * animation cannot run before the first layout, so mLayoutDirty defers a show until onLayout.
 * SlidingHelper drives the animation with a Scroller polled every 20 ms, and EventsListener
 * reports start, end and hide.
 */
package com.garlavo.android.cntv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class HisenseVideoSlider extends LinearLayout {
    private boolean mShown;
    /**
     * True until the first layout after initialize, because mMaxVideoHeight is only valid once
     * measuring has run.
     */
    private boolean mLayoutDirty;
    private View mVideo;
    private HisenseVideoView mVideoView;
    private SlidingHelper mSlidingHelper;
    private EventsListener mEventsListener;
    private int mMaxVideoHeight;
    private int mDuration;
    private static final int DEFAULT_DURATION = 300;

    public HisenseVideoSlider(Context context) {
        super(context);
        initialize(context);
    }

    public HisenseVideoSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The video child exists only after inflation, so it is looked up here.
        initialize();
    }

    /**
     * Example: a video child 1280 wide gives a target height of 720. If there is no video child,
     * the target is 0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mVideoView != null && mVideoView.isFullScreen()) {
            mMaxVideoHeight = getMeasuredHeight();
        } else {
            if (mVideo != null) {
                mMaxVideoHeight = HisenseVideoView.computeHeight(mVideo.getMeasuredWidth());
            } else {
                mMaxVideoHeight = 0;
            }
        }
    }

    /**
     * A pending show is replayed once the layout is valid. After a size change while shown, the
     * height jumps to the new target, and onEndShowVideo fires only if an animation was cut short.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mShown && mVideo != null) {
            if (mLayoutDirty) {
                mLayoutDirty = false;
                toogle(true, true);
            } else if (changed) {
                boolean runing = !mSlidingHelper.isFinished();
                if (runing) {
                    mSlidingHelper.abort();
                }
                mSlidingHelper.end(mMaxVideoHeight, runing);
            }
        }
    }

    /**
     * Adopts the first HisenseVideoView child. A previously adopted video that is no longer found
     * is collapsed and made invisible, and the current shown state is reapplied.
     */
    public void initialize() {
        final int count = getChildCount();
        View video = null;
        for (int i = 0; i < count; i++) {
            final View v = getChildAt(i);
            if (v instanceof HisenseVideoView) {
                video = v;
                mVideoView = (HisenseVideoView) video;
                break;
            }
        }
        if (mVideo != null && mVideo != video) {
            resetHeight(mVideo, 0);
            mVideo.setVisibility(INVISIBLE);
        }
        mLayoutDirty = true;
        mVideo = video;
        toogle(mShown, true);

        if (!isLayoutRequested()) {
            requestLayout();
        }
    }

    public void setEventsListener(final EventsListener eventsListener) {
        mEventsListener = eventsListener;
    }

    public void setDuration(final int duration) {
        // Negative durations are clamped to 0.
        mDuration = Math.max(duration, 0);
    }

    public boolean isVideoShown() {
        return mShown;
    }

    public void toogle() {
        toogle(!mShown, false);
    }

    public void toogle(final boolean shown) {
        toogle(shown, false);
    }

    private void initialize(final Context context) {
        mShown = false;
        mLayoutDirty = true;
        mDuration = DEFAULT_DURATION;
        mSlidingHelper = new SlidingHelper(context);
    }

    /**
     * Applies the state only when it changes, unless ignoreCheckState forces it. Any running
     * animation is aborted first.
     */
    public void toogle(final boolean shown, final boolean ignoreCheckState) {
        if (ignoreCheckState || mShown != shown) {
            mShown = shown;
            if (!mSlidingHelper.isFinished()) {
                mSlidingHelper.abort();
            }
            if (mVideo != null) {
                if (shown) {
                    mVideo.setVisibility(VISIBLE);
                    // With no valid layout yet, this only requests one. onLayout then calls back
                    // here with the measured target.
                    if (mLayoutDirty) {
                        if (!isLayoutRequested()) {
                            requestLayout();
                        }
                    } else {
                        if (mEventsListener != null) {
                            mEventsListener.onStartShowVideo(this);
                        }
                        mSlidingHelper.animation(mMaxVideoHeight, mDuration);
                    }
                } else {
                    // Hiding is immediate, with no animation.
                    mVideo.setVisibility(INVISIBLE);
                    resetHeight(mVideo, 0);
                    requestLayout();
                    if (mEventsListener != null) {
                        mEventsListener.onVideoHided(this);
                    }
                }
            }
        }
    }

    /**
     * Returns whether the height changed, so callers request a layout only when needed.
     */
    private static boolean resetHeight(final View v, final int height) {
        final boolean result;
        final ViewGroup.LayoutParams params = v.getLayoutParams();
        if (params.height == height) {
            result = false;
        } else {
            result = true;
            params.height = height;
        }
        return result;
    }

    public interface EventsListener {
        void onStartShowVideo(final HisenseVideoSlider slider);

        void onEndShowVideo(final HisenseVideoSlider slider);

        void onVideoHided(final HisenseVideoSlider slider);
    }

    /**
     * Uses a Scroller as a time-based interpolator, and its current Y is the video's height. Each
     * run applies one step and reposts itself.
     */
    private class SlidingHelper implements Runnable {
        private final Scroller mScroller;
        private static final int ANIMATION_FREQUENCY = 20;

        private SlidingHelper(final Context context) {
            mScroller = new Scroller(context);
        }

        @Override
        public void run() {
            // Once computeScrollOffset reports false, nothing is reposted and the loop stops.
            if (mScroller.computeScrollOffset()) {
                if (mScroller.isFinished()) {
                    // The final step sets the exact end height and notifies onEndShowVideo.
                    end(mScroller.getCurrY(), true);
                } else {
                    if (mVideo != null) {
                        if (resetHeight(mVideo, mScroller.getCurrY())) {
                            requestLayout();
                        }
                    }
                    next();
                }
            }
        }

        public boolean isFinished() {
            return mScroller.isFinished();
        }

        public void animation(final int toYDelta, final int duration) {
            // A zero target, such as a zero-width video, skips the animation but still notifies
            // the end.
            if (toYDelta == 0) {
                end(0, true);
            } else {
                mScroller.startScroll(0, 0, 0, toYDelta, duration);
                next();
            }
        }

        public void abort() {
            // Removes the pending step so that an aborted animation cannot resize the view later.
            HisenseVideoSlider.this.removeCallbacks(this);
            mScroller.abortAnimation();
        }

        public void end(final int height, final boolean notify) {
            if (mVideo != null) {
                if (resetHeight(mVideo, height)) {
                    requestLayout();
                }
            }
            if (notify && mEventsListener != null) {
                mEventsListener.onEndShowVideo(HisenseVideoSlider.this);
            }
        }

        private void next() {
            HisenseVideoSlider.this.postDelayed(this, ANIMATION_FREQUENCY);
        }
    }
}
