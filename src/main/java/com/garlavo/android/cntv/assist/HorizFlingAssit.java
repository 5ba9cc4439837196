/*
 * Detects mainly horizontal fling gestures on bound views and reports their direction to a
 * listener. bindView installs a touch listener that passes every event to a GestureDetector, whose
 * onFling applies three thresholds. The swipe must move far enough along X, stay within a band
 * along Y, and be fast enough along X. The thresholds are stored in pixels, converted from dp with
 * the display density read at construction. Every setter returns this so calls can be chained.
 */
package com.garlavo.android.cntv.assist;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class HorizFlingAssit {
    /**
     * Defaults are in dp and are converted to pixels in the constructor.
     */
    private static final int DEFAULT_MIN_VELOCITY_X_DP = 500;
    private static final int DEFAULT_MAX_DISTANCE_Y_DP = 50;
    private static final int DEFAULT_MIN_DISTANCE_X_DP = 100;
    private final GestureDetector mGestureDetector;
    private final GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // GestureDetector only goes on to report a fling for a gesture whose onDown returned
            // true.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean ret = false;

            float deltaX = e2.getX() - e1.getX();
            float deltaY = e2.getY() - e1.getY();
            // Example at density 2.0 with the defaults: the limits become 200 px along X, 100 px
            // along Y and 1000 px/s. A swipe 300 px left and 40 px down at -1500 px/s passes and
            // reports 1.
            if (Math.abs(deltaY) < mMaxDistanceY
                    && Math.abs(deltaX) >= mMinDistanceX) {
                if (Math.abs(velocityX) >= mMinVelocityX) {
                    if (mOnFlingListener != null) {
                        // A rightward move reports -1 and a leftward move reports 1.
                        final int dir = deltaX > 0 ? -1: 1;
                        mOnFlingListener.onFling(dir);
                    }
                    // The fling counts as handled even when no listener is set.
                    ret = true;
                }
            }

            return ret;
        }

    };
    private final View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mGestureDetector.onTouchEvent(event);
            // Returning false lets the view handle touches itself. Later events of a gesture reach
            // this listener only if the view's own onTouchEvent consumes ACTION_DOWN.
            return false;
        }
    };

    /**
     * Read once, so the dp setters always use the density from construction.
     */
    private final float mDensity;
    private int mMinDistanceX;
    private int mMaxDistanceY;
    private int mMinVelocityX;
    private OnFlingListener mOnFlingListener;

    public HorizFlingAssit(Context context) {
        mDensity = context.getResources().getDisplayMetrics().density;
        mGestureDetector = new GestureDetector(context, mOnGestureListener);
        setMinDistanceX_DP(DEFAULT_MIN_DISTANCE_X_DP);
        setMaxDistanceY_DP(DEFAULT_MAX_DISTANCE_Y_DP);
        setMinVelocityX_DP(DEFAULT_MIN_VELOCITY_X_DP);
    }

    public HorizFlingAssit setMinDistanceX_DP(int dp){
        return setMinDistanceX_PX(convertPX(dp));
    }

    public HorizFlingAssit setMinDistanceX_PX(int px){
        mMinDistanceX = px;
        return this;
    }

    public HorizFlingAssit setMaxDistanceY_DP(int dp){
        return setMaxDistanceY_PX(convertPX(dp));
    }

    public HorizFlingAssit setMaxDistanceY_PX(int px){
        mMaxDistanceY = px;
        return this;
    }

    public HorizFlingAssit setMinVelocityX_DP(int dp){
        return setMinVelocityX_PX(convertPX(dp));
    }

    public HorizFlingAssit setMinVelocityX_PX(int px){
        mMinVelocityX = px;
        return this;
    }

    public HorizFlingAssit setOnFlingListener(OnFlingListener listener){
        mOnFlingListener = listener;
        return this;
    }

    public HorizFlingAssit bindView(View view){
        if(view != null){
            // Replaces any touch listener already on the view. Several views may share this
            // instance and its single detector.
            view.setOnTouchListener(mOnTouchListener);
        }
        return this;
    }

    public HorizFlingAssit unbindView(View view){
        if(view != null){
            // Clears whatever touch listener the view has, not only the one set here.
            view.setOnTouchListener(null);
        }
        return this;
    }

    private int convertPX(int dp){
        // Example: 50 dp at density 1.5 is 75 px. Rounding makes 33 dp at 1.5 (49.5) become 50 px.
        return Math.round(dp * mDensity);
    }

    public interface OnFlingListener{
        public void onFling(int dir);
    }
}
