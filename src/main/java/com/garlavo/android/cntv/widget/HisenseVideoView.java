/*
 * Video view that, outside fullscreen, sizes itself at 16:9 of an exact width, capped by any
 * height limit. It tells ExpandableLayout when fullscreen changes and lets a listener decide
 * whether touches go to the parent.
 */
package com.garlavo.android.cntv.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import com.garlavo.media.control.impl.CommonVideoView;

/**
 * CNTV 自己的播放器view
 */
public class HisenseVideoView extends CommonVideoView {

    private boolean mFullscreen;
    private static final float RATIO_WIDTH = 16.0f;
    private static final float RATIO_HEIGHT = 9.0f;

    private OnDisHorizontalMoveListener mListener;

    public HisenseVideoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFullScreenChanged(final boolean fullscreen) {
        super.onFullScreenChanged(fullscreen);
        // The flag switches onMeasure between parent sizing and 16:9 sizing, and requestLayout
        // forces the view to be measured again.
        mFullscreen = fullscreen;
        requestLayout();

        ExpandableLayout.setFullScreen(fullscreen);
    }

    @SuppressLint("FloatMath")
    public static int computeHeight(final int width) {
        // Rounds up, so a width of 1000 gives 562.5, which becomes 563.
        return (int) FloatMath.ceil(width * RATIO_HEIGHT / RATIO_WIDTH);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mFullscreen) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Only an exact width gets 16:9 sizing. AT_MOST falls through to cap the ratio height,
            // so width 1280 with at most 600 gives 600. An exact height is left unchanged.
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
                int maxHeight = Integer.MAX_VALUE;
                switch (MeasureSpec.getMode(heightMeasureSpec)) {
                    case MeasureSpec.AT_MOST:
                        maxHeight = MeasureSpec.getSize(heightMeasureSpec);
                        // don't break;
                    case MeasureSpec.UNSPECIFIED:
                        final int width = MeasureSpec.getSize(widthMeasureSpec);
                        final int height = Math.min(computeHeight(width), maxHeight);
                        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                        break;
                    default:
                        break;
                }
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts, so touches reach the child views.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        // The listener must be set before any touch arrives. When it returns true, the parent is
        // told to stop intercepting and the event is consumed here, without playback controls.
        boolean inerecpte = mListener.onInterceptHorizontalMove();
        if (inerecpte){
            getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            result = super.onTouchEvent(event);
        }
        return result;
    }

    public void setOnDisHorizontalMoveListener(OnDisHorizontalMoveListener listener) {
        mListener = listener;
    }

    public interface OnDisHorizontalMoveListener {
        boolean onInterceptHorizontalMove();
    }
}
