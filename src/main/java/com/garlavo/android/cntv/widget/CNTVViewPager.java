package com.garlavo.android.cntv.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that also reports a selection that changes no page: setting the current item to
 * the page already shown (as the first selection usually does) calls onDefaultSelected, on the
 * first selection only: a later one, such as a joined TabLayout's, reports nothing.
 */
public class CNTVViewPager extends ViewPager {

    private OnPageChangeListener mListener;
    private boolean mSelected;

    public CNTVViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        if (mListener != null) removeOnPageChangeListener(mListener);
        mListener = listener;
        if (listener != null) addOnPageChangeListener(listener);
    }

    /**
     * Out-of-range items are clamped to the pages there are.
     */
    @Override
    public void setCurrentItem(int item) {
        final int count = getAdapter() != null ? getAdapter().getCount() : 0;
        item = Math.max(0, Math.min(item, count - 1));
        if (item == getCurrentItem()) {
            super.setCurrentItem(item);
            if (mListener != null && count > 0 && !mSelected) mListener.onDefaultSelected(item);
        } else {
            super.setCurrentItem(item);
        }
        mSelected |= count > 0;
    }

    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
        void onDefaultSelected(int position);
    }
}
