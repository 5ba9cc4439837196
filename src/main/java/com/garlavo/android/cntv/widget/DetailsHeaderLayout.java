/*
 * Holds one single-line title view, built in the constructor and centered vertically; setTitle
 * only replaces the text, so size and placement stay as set here.
 */
package com.garlavo.android.cntv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The header of a details page: the title of the game, program or channel.
 */
public class DetailsHeaderLayout extends FrameLayout {

    private final TextView mTitle;

    public DetailsHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTitle = new TextView(context);
        // Scaled pixels make the title follow the user's font size setting.
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitle.setSingleLine(true);
        addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }
}
