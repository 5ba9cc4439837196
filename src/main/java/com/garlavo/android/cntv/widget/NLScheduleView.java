/*
 * Adds one listener that receives each new scroll position, after the grid has handled the change
 * itself.
 */
package com.garlavo.android.cntv.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The program grid that reports its scroll position (to keep the time bar in step).
 */
public class NLScheduleView extends ScheduleView {

    private OnScrollChanged mOnScrollChanged;

    public NLScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChanged listener) {
        mOnScrollChanged = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // ScheduleView.scrollTo calls this only when a clamped offset actually changes, so the
        // listener sees each position once.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChanged != null) mOnScrollChanged.onScrollChanged(l, t);
    }

    public interface OnScrollChanged {
        void onScrollChanged(int left, int top);
    }
}
