// Stand-in for the maker's media SDK: a bar of player controls that the controller shows and hides.
package com.garlavo.media.control.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.garlavo.media.control.VideoController;

public class CommonControlBar extends LinearLayout implements VideoController.ControlBar {
    private boolean mSupported = true;

    public CommonControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** An unsupported bar stays hidden. */
    @Override
    public void setSupported(boolean supported) {
        mSupported = supported;
        if (!supported) setVisibility(GONE);
    }

    void show(boolean show) {
        setVisibility(show && mSupported ? VISIBLE : GONE);
    }
}
