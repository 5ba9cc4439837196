// Stand-in for the maker's SDK: com.garlavo.common.widget.LoadingView (content / loading / error states).
package com.garlavo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Children from XML are the content. Loading shows a spinner instead, error an optional message and an
 * optional retry button that calls the OnRetryListener.
 */
public class LoadingView extends FrameLayout {
    public interface OnRetryListener {
        void onRetry(View view);
    }

    private final LinearLayout mPanel;
    private final ProgressBar mProgress;
    private final ImageView mRetry;
    private final TextView mMessage;
    private boolean mMessageSupported = true, mRetrySupported = true;
    /** 0 content, 1 loading, 2 error. */
    private int mState = 1;
    private OnRetryListener mOnRetryListener;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPanel = new LinearLayout(context);
        mPanel.setOrientation(LinearLayout.VERTICAL);
        mPanel.setGravity(Gravity.CENTER);
        mProgress = new ProgressBar(context);
        mRetry = new ImageView(context);
        mRetry.setImageResource(android.R.drawable.ic_menu_rotate);
        mRetry.setOnClickListener(v -> {
            if (mOnRetryListener != null) mOnRetryListener.onRetry(this);
        });
        mMessage = new TextView(context);
        mMessage.setGravity(Gravity.CENTER);
        mPanel.addView(mProgress);
        mPanel.addView(mRetry);
        mPanel.addView(mMessage);
        addView(mPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        show(1);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        show(mState);
    }

    /** Inflates layoutResId; a root that is no LoadingView becomes the content of a new one. */
    public static LoadingView inflate(Context context, int layoutResId) {
        View v = LayoutInflater.from(context).inflate(layoutResId, null);
        if (v instanceof LoadingView) return (LoadingView) v;
        LoadingView ret = new LoadingView(context);
        ret.addView(v, 0);
        ret.show(ret.mState);
        return ret;
    }

    public void setErrorMessage(int resId) {
        mMessage.setText(resId);
    }

    public void setSupportErrorMessageView(boolean supported) {
        mMessageSupported = supported;
        show(mState);
    }

    public void setSupportRetryView(boolean supported) {
        mRetrySupported = supported;
        show(mState);
    }

    public void setOnRetryListener(OnRetryListener listener) {
        mOnRetryListener = listener;
    }

    public void showContent() {
        show(0);
    }

    public void showLoading() {
        show(1);
    }

    public void showError() {
        show(2);
    }

    private void show(int state) {
        mState = state;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(child == mPanel ? (state > 0 ? VISIBLE : GONE) : (state > 0 ? INVISIBLE : VISIBLE));
        }
        mProgress.setVisibility(state == 1 ? VISIBLE : GONE);
        mRetry.setVisibility(state == 2 && mRetrySupported ? VISIBLE : GONE);
        mMessage.setVisibility(state == 2 && mMessageSupported ? VISIBLE : GONE);
    }
}
