package com.garlavo.android.cntv.widget.listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The adapter of a BothwayListView: each row has a horizontal scroller that is kept in step with
 * the table's header scroller.
 */
public abstract class BothwayListViewAdapter extends BaseAdapter {

    private final HeaderHorizontalScrollView mHeaderScrollView;

    public BothwayListViewAdapter(HeaderHorizontalScrollView headerScrollView) {
        mHeaderScrollView = headerScrollView;
    }

    /**
     * The row view and its horizontal scroller.
     */
    public abstract ConvertViewAndScrollView getFullView(int position, View convertView, ViewGroup parent);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConvertViewAndScrollView row = getFullView(position, convertView, parent);
        if (mHeaderScrollView != null && row.scrollView != null) mHeaderScrollView.link(row.scrollView);
        return row.convertView;
    }

    void release() {
        if (mHeaderScrollView != null) mHeaderScrollView.unlinkAll();
    }

    public static class ConvertViewAndScrollView {
        public final View convertView;
        public final HeaderHorizontalScrollView scrollView;

        public ConvertViewAndScrollView(View convertView, HeaderHorizontalScrollView scrollView) {
            this.convertView = convertView;
            this.scrollView = scrollView;
        }
    }
}
