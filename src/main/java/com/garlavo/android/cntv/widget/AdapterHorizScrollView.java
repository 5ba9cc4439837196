/*
 * Horizontal scroll view around one AdapterLinearLayout row that is filled from a ListAdapter,
 * able to scroll to and mark a selected child. Adapter calls go to the inner row, and its clicks
 * are re-reported with this view as the parent. Child positions are only valid after layout, so
 * setSelection stores the position while the row awaits layout. onLayout then applies it without
 * animation.
 */
package com.garlavo.android.cntv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.garlavo.android.cntv.assist.AdapterLayout;

public class AdapterHorizScrollView extends HorizontalScrollView implements AdapterLayout {

    private static final int INVALID_SELECTION = -1;

    private AdapterLinearLayout mRoot;
    private OnItemClickListener mOnItemClickListener;
    /**
     * -1 centers the selected child in the viewport; any other value places the child's left edge
     * that many pixels from the viewport's left edge.
     */
    private int mOffsetX = -1;
    /**
     * Position waiting for the next layout, or INVALID_SELECTION when none is pending.
     */
    private int mTempSelection;

    public AdapterHorizScrollView(Context context) {
        super(context);
        initialize(context);
    }

    public AdapterHorizScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public AdapterHorizScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        // The deferred selection runs once, after super.onLayout has placed the children, and is
        // then cleared.
        if (mTempSelection != INVALID_SELECTION) {
            innerSetSelection(mTempSelection, false);
            mTempSelection = INVALID_SELECTION;
        }
    }

    private void initialize(final Context context) {
        mTempSelection = INVALID_SELECTION;
        mRoot = new AdapterLinearLayout(context);
        mRoot.setGravity(Gravity.CENTER_HORIZONTAL);
        mRoot.setOrientation(LinearLayout.HORIZONTAL);
        // Wrap-content width lets the row grow wider than the viewport, which is what gives the
        // view something to scroll.
        mRoot.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        mRoot.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterLayout parent, final View view, final int position) {
                // The listener is read at click time, so a listener set later still receives
                // clicks without rewiring the inner row.
                OnItemClickListener listener = mOnItemClickListener;
                if (listener != null) {
                    listener.onItemClick(AdapterHorizScrollView.this, view, position);
                }
            }
        });
        addView(mRoot);
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        mRoot.setAdapter(adapter);
    }

    @Override
    public ListAdapter getAdapter() {
        return mRoot.getAdapter();
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOffsetX(final int offsetX) {
        mOffsetX = offsetX;
    }

    public void setSelection(int position) {
        setSelection(position, true);
    }

    /**
     * While a layout is pending only the last requested position is kept, and it is later applied
     * without smooth scrolling whatever was asked.
     */
    public void setSelection(int position, boolean smoothScroll) {
        if (mRoot.isLayoutRequested()) {
            mTempSelection = position;
        } else {
            innerSetSelection(position, smoothScroll);
        }
    }

    private void innerSetSelection(final int position, final boolean smoothScroll) {
        // Positions outside the row's children are ignored and leave the current selection as it
        // is.
        if (position >= 0 && position < mRoot.getChildCount()) {
            final View child = mRoot.getChildAt(position);
            // Example with a centered child: left 500, width 100 and viewport width 400 give 500 -
            // 300/2 = 350, so the child spans viewport pixels 150 to 250. With an offset of 20 the
            // scroll target is 480.
            int x = (mOffsetX == -1) ? (child.getLeft() - (getWidth() - child.getWidth()) / 2) : (child.getLeft() - mOffsetX);
            int y = getScrollY();
            if (smoothScroll) {
                smoothScrollTo(x, y);
            } else {
                scrollTo(x, y);
            }
            selectChild(child);
        }
    }

    /**
     * Marks exactly the given child as selected and clears the selected state on every other
     * child.
     */
    private void selectChild(final View child) {
        for (int i = 0; i < mRoot.getChildCount(); i++) {
            View c = mRoot.getChildAt(i);
            c.setSelected(c == child);
        }
    }
}
