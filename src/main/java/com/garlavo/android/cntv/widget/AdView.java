package com.garlavo.android.cntv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ViewFlipper;

/**
 * The ad strip: shows the default image until ads are added, then shows the ads in turn, each for
 * the seconds in its tag (an Integer; 5 when absent).
 */
public class AdView extends ViewFlipper {

    private static final int DEFAULT_SECONDS = 5;

    private ImageView mDefaultView;

    private final Runnable mShowNext = new Runnable() {
        @Override
        public void run() {
            showNext();
            schedule();
        }
    };

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addDefaultAdView(ImageView view) {
        destroy();
        mDefaultView = view;
        addView(view);
    }

    public void addAdView(ImageView view) {
        if (mDefaultView != null) {
            removeView(mDefaultView);
            mDefaultView = null;
        }
        addView(view);
        if (getChildCount() == 2) schedule();
    }

    /**
     * Stops the turns and removes every view.
     */
    public void destroy() {
        removeCallbacks(mShowNext);
        removeAllViews();
        mDefaultView = null;
    }

    private void schedule() {
        removeCallbacks(mShowNext);
        if (getChildCount() < 2) return;
        Object duration = getCurrentView().getTag();
        int seconds = duration instanceof Integer && (Integer) duration > 0 ? (Integer) duration : DEFAULT_SECONDS;
        postDelayed(mShowNext, seconds * 1000L);
    }
}
