/*
 * Builds a horizontal row of a stretching title, a small hidden spinner, a refresh button and a
 * menu button, and forwards each tap to one EventsListener along with the bar itself, so one
 * listener can tell several bars apart. reset must run before taps do anything, since it sets the
 * listener. beginRefreshing and endRefreshing swap the refresh button and the spinner, which take
 * turns in the same spot.
 */
package com.garlavo.android.cntv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The bar over a section of the home page: its title (a tap scrolls the section to its start), a
 * refresh button that turns into a spinner while the section refreshes, and an optional button
 * that opens the section's page.
 */
public class TitleBar extends LinearLayout implements View.OnClickListener {

    private final TextView mTitle;
    private final ProgressBar mProgress;
    private final ImageButton mRefresh;
    private final ImageButton mMenu;
    private EventsListener mListener;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mTitle = new TextView(context);
        // Width 0 with weight 1 gives the title all space the buttons leave, which pushes the
        // buttons to the right end.
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgress.setVisibility(GONE);
        addView(mProgress);
        mRefresh = new ImageButton(context);
        mRefresh.setImageResource(android.R.drawable.ic_popup_sync);
        addView(mRefresh);
        mMenu = new ImageButton(context);
        mMenu.setImageResource(android.R.drawable.ic_menu_more);
        addView(mMenu);
        mTitle.setOnClickListener(this);
        mRefresh.setOnClickListener(this);
        mMenu.setOnClickListener(this);
    }

    /**
     * Also used to rebind a bar that is already built; a null listener makes every tap do nothing.
     */
    public void reset(int titleRes, boolean showMenuButton, EventsListener listener) {
        mTitle.setText(titleRes);
        mMenu.setVisibility(showMenuButton ? VISIBLE : GONE);
        mListener = listener;
    }

    /**
     * Between the two calls the refresh button is gone, so it cannot be tapped again while
     * refreshing.
     */
    public void beginRefreshing() {
        mRefresh.setVisibility(GONE);
        mProgress.setVisibility(VISIBLE);
    }

    public void endRefreshing() {
        mProgress.setVisibility(GONE);
        mRefresh.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) return;
        // Any view other than the title and refresh button is taken as the menu button, the only
        // other view with this listener.
        if (v == mTitle) mListener.onScrollToFirst(this);
        else if (v == mRefresh) mListener.onRefreshButtonClicked(this);
        else mListener.onMenuButtonClicked(this);
    }

    public interface EventsListener {
        void onRefreshButtonClicked(TitleBar titleBar);

        void onScrollToFirst(TitleBar titleBar);

        void onMenuButtonClicked(TitleBar titleBar);
    }
}
