/*
 * LinearLayout that fills itself from a ListAdapter by delegating adapter and click handling to a
 * Helper. The Helper subclass here supplies child layout params suited to the current orientation.
 * It inserts children through addViewInLayout.
 */
package com.garlavo.android.cntv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.garlavo.android.cntv.assist.AdapterLayout;

public class AdapterLinearLayout extends LinearLayout implements AdapterLayout {

    private final Helper mHelper = new Helper(this) {

        @Override
        protected ViewGroup.LayoutParams generateChildLayoutParams() {
            int width;
            int height;
            if (getOrientation() == HORIZONTAL) {
                width = ViewGroup.LayoutParams.WRAP_CONTENT;
                height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                width = ViewGroup.LayoutParams.MATCH_PARENT;
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            return new LinearLayout.LayoutParams(
                    width, height
            );
        }

        @Override
        protected void addChildInLayout(final View child, final int index, final ViewGroup.LayoutParams layoutParams) {
            // addViewInLayout adds the child without requesting another layout pass.
            addViewInLayout(child, index, layoutParams);
        }
    };

    public AdapterLinearLayout(final Context context) {
        super(context);
    }

    public AdapterLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        mHelper.setAdapter(adapter);
    }

    @Override
    public ListAdapter getAdapter() {
        return mHelper.getAdapter();
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        mHelper.setOnItemClickListener(listener);
    }
}
