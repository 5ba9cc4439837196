package com.garlavo.android.cntv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Gallery;

/**
 * A horizontally scrolling row of adapter items, each a fixed share of the row's width.
 */
@SuppressWarnings("deprecation")
public class HorizontalListView extends Gallery {

    private int mColumnPercent;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The width of each item in percent of the row's width (17 shows about six items); 0 lets
     * items keep their own width.
     */
    public void setColumnWidth(int percent) {
        mColumnPercent = percent;
        requestLayout();
    }

    /**
     * Scrolls so that the item at this position is shown.
     */
    public void scrollTo(int position) {
        setSelection(position, true);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        final int width = mColumnPercent > 0 && getWidth() > 0 ? getWidth() * mColumnPercent / 100 : LayoutParams.WRAP_CONTENT;
        return new LayoutParams(width, LayoutParams.MATCH_PARENT);
    }
}
