/*
 * Puts a vertical LinearLayout inside SwipeRefreshLayout that holds a hidden text header above the
 * view a subclass creates. When the user pulls, the callback set in setOnRefreshListener writes
 * the current time into the header, shows it, then calls the caller's listener. The caller ends
 * the refresh with onRefreshComplete, which stops the spinner and hides the header again.
 */
package com.garlavo.android.cntv.widget.pulltorefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A view that the user pulls down at its top to refresh. While refreshing, a header above the
 * content shows the time the refresh started; onRefreshComplete ends it.
 */
public abstract class PullToRefreshBase<V extends View> extends SwipeRefreshLayout {

    private final V mRefreshableView;
    private final TextView mHeader;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setVisibility(GONE);
        content.addView(mHeader, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Called from this constructor, so an override runs before the subclass constructor body
        // and its fields are set.
        mRefreshableView = createRefreshableView(context, attrs);
        // Height 0 with weight 1 makes the content fill all height below the header.
        content.addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract V createRefreshableView(Context context, AttributeSet attrs);

    public V getRefreshableView() {
        return mRefreshableView;
    }

    public TextView getHeader() {
        return mHeader;
    }

    public void setOnRefreshListener(final OnRefreshListener<V> listener) {
        // A null listener clears the callback, so pulls then show no header and call nothing.
        super.setOnRefreshListener(listener == null ? null : new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // getTimeFormat follows the device's 12- or 24-hour setting.
                mHeader.setText(android.text.format.DateFormat.getTimeFormat(getContext()).format(new java.util.Date()));
                mHeader.setVisibility(VISIBLE);
                listener.onRefresh(PullToRefreshBase.this);
            }
        });
    }

    public void onRefreshComplete() {
        setRefreshing(false);
        mHeader.setVisibility(GONE);
    }

    /**
     * A pull refreshes only when the content is scrolled to its top.
     */
    @Override
    public boolean canChildScrollUp() {
        // Direction -1 means upward; the layout's own child is the LinearLayout, so the check is
        // made on the inner view, which is the one that scrolls.
        return mRefreshableView.canScrollVertically(-1);
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }
}
