/*
 * An indeterminate progress bar toggled by the player: start shows it, and stop sets it GONE, so
 * it also gives up its space in the layout.
 */
package com.garlavo.android.cntv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The player's buffering spinner: shown while started.
 */
public class CNTVLoadingView extends ProgressBar {

    public CNTVLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void start() {
        setVisibility(VISIBLE);
    }

    public void stop() {
        setVisibility(GONE);
    }
}
