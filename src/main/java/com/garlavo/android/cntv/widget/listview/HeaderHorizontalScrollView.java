package com.garlavo.android.cntv.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

/**
 * A horizontal scroller that keeps others in step: the header row of a table and the rows linked
 * to it all show the same columns.
 */
public class HeaderHorizontalScrollView extends HorizontalScrollView {

    private final ArrayList<HeaderHorizontalScrollView> mLinked = new ArrayList<HeaderHorizontalScrollView>();
    private boolean mSyncing;

    public HeaderHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Links a row both ways and moves it to this scroller's position.
     */
    void link(HeaderHorizontalScrollView row) {
        if (row == this || mLinked.contains(row)) return;
        mLinked.add(row);
        row.mLinked.add(this);
        row.scrollTo(getScrollX(), 0);
    }

    void unlinkAll() {
        for (HeaderHorizontalScrollView row : mLinked) row.mLinked.remove(this);
        mLinked.clear();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mSyncing) return;
        mSyncing = true;
        for (HeaderHorizontalScrollView other : new ArrayList<HeaderHorizontalScrollView>(mLinked)) {
            if (other.getScrollX() != l) {
                other.mSyncing = true;
                other.scrollTo(l, 0);
                other.mSyncing = false;
                // A row passes the position on to the rows linked to the header.
                for (HeaderHorizontalScrollView row : other.mLinked) {
                    if (row != this && row.getScrollX() != l) row.scrollTo(l, 0);
                }
            }
        }
        mSyncing = false;
    }
}
