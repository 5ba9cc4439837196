package com.garlavo.android.cntv.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A table: a list scrolled vertically whose rows and header scroll horizontally together. The
 * title row above it is shown and hidden with it.
 */
public class BothwayListView extends ListView {

    private View mTitleContainer;
    private BothwayListViewAdapter mAdapter;

    public BothwayListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initListView(View titleContainer, HeaderHorizontalScrollView headerScrollView) {
        mTitleContainer = titleContainer;
    }

    public void setAdapter(BothwayListViewAdapter adapter) {
        mAdapter = adapter;
        super.setAdapter(adapter);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (mTitleContainer != null) mTitleContainer.setVisibility(visibility);
    }

    /**
     * Releases the links between the header and the rows.
     */
    public void unRegistererReceiver() {
        if (mAdapter != null) mAdapter.release();
    }
}
