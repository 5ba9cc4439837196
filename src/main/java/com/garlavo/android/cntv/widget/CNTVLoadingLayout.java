package com.garlavo.android.cntv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Covers a page while its data loads: a spinner, or a message when loading failed or found
 * nothing, or nothing once the content is shown.
 */
public class CNTVLoadingLayout extends FrameLayout {

    private final ProgressBar mProgress;
    private final TextView mMessage;

    public CNTVLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mProgress = new ProgressBar(context);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mMessage = new TextView(context);
        mMessage.setGravity(Gravity.CENTER);
        addView(mMessage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Taps on the cover must not reach the content below it.
        setClickable(true);
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        mProgress.setVisibility(VISIBLE);
        mMessage.setVisibility(GONE);
    }

    public void showMessage(String message) {
        setVisibility(VISIBLE);
        mProgress.setVisibility(GONE);
        mMessage.setText(message);
        mMessage.setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
