/*
 * Supplies a plain ListView as the pulled content; callers reach it through getRefreshableView.
 */
package com.garlavo.android.cntv.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that is pulled down to refresh.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // Runs from the base constructor before this class's constructor body, so it uses only its
        // arguments.
        return new ListView(context);
    }
}
