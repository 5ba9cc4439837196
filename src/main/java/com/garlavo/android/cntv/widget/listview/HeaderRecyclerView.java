/*
 * Keeps lists of header and footer views and the adapter the caller gave, and on every change sets
 * on the RecyclerView either that adapter or a new wrapper around it. The wrapper lists headers,
 * then the inner items, then footers, and gives each header and footer its own view type so it can
 * hand back that exact view when asked for a holder. Inner positions are found by subtracting the
 * header count, and any change in the inner data is passed on as a whole-data change.
 */
package com.garlavo.android.cntv.widget.listview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A RecyclerView that shows header views before and footer views after the items of its adapter.
 * While there are headers or footers, the adapter set on it is wrapped; adapter positions of the
 * wrapped adapter are shifted by getHeaderCount().
 */
public class HeaderRecyclerView extends RecyclerView {

    private final ArrayList<View> mHeaders = new ArrayList<View>();
    private final ArrayList<View> mFooters = new ArrayList<View>();
    /**
     * The caller's adapter, never the wrapper, so update can wrap it again after headers or
     * footers change.
     */
    private Adapter mAdapter;

    public HeaderRecyclerView(Context context) {
        super(context);
    }

    public HeaderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        update();
    }

    public void addHeader(View view) {
        mHeaders.add(view);
        update();
    }

    public void addFooter(View view) {
        mFooters.add(view);
        update();
    }

    public void removeFooter(View view) {
        // remove returns false when the view was not a footer, so nothing is reset then.
        if (mFooters.remove(view)) update();
    }

    public int getHeaderCount() {
        return mHeaders.size();
    }

    public int getFooterCount() {
        return mFooters.size();
    }

    private void update() {
        // With no headers and no footers the caller's adapter is set directly and positions are
        // not shifted.
        final boolean wrap = mAdapter != null && (!mHeaders.isEmpty() || !mFooters.isEmpty());
        super.setAdapter(wrap ? new WrapperAdapter(mAdapter) : mAdapter);
    }

    /**
     * Header and footer rows use the view types MIN_VALUE + their index among the headers and
     * footers; a new wrapper is set whenever these change.
     */
    private class WrapperAdapter extends Adapter<ViewHolder> {

        private final Adapter<ViewHolder> mInner;
        /**
         * Registered only while the wrapper is attached, so a wrapper replaced by update stops
         * hearing the inner adapter.
         */
        private final AdapterDataObserver mObserver;

        @SuppressWarnings("unchecked")
        WrapperAdapter(Adapter inner) {
            mInner = inner;
            mObserver = new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    // A whole-data change is sent even for range events, because the inner
                    // positions would have to be shifted by the header count first.
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            };
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            mInner.registerAdapterDataObserver(mObserver);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            mInner.unregisterAdapterDataObserver(mObserver);
        }

        @Override
        public int getItemCount() {
            // Example: 2 headers, 5 inner items and 1 footer give 8 rows.
            return mHeaders.size() + mInner.getItemCount() + mFooters.size();
        }

        @Override
        public int getItemViewType(int position) {
            final int inner = position - mHeaders.size();
            // With 2 headers, position 1 gives inner -1 and type MIN_VALUE + 1.
            if (inner < 0) return Integer.MIN_VALUE + position;
            if (inner < mInner.getItemCount()) return mInner.getItemViewType(inner);
            // Footers follow the headers in the type numbering: with 2 headers and 5 items,
            // position 7 gives inner 5 and type MIN_VALUE + 2 + 5 - 5, that is MIN_VALUE + 2.
            return Integer.MIN_VALUE + mHeaders.size() + inner - mInner.getItemCount();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Reverses the type numbering: type MIN_VALUE + 2 gives index 2, which with 2 headers
            // is footer 0.
            final int index = viewType - Integer.MIN_VALUE;
            if (index >= 0 && index < mHeaders.size() + mFooters.size()) {
                View view = index < mHeaders.size() ? mHeaders.get(index) : mFooters.get(index - mHeaders.size());
                // ViewHolder is abstract, so an empty anonymous subclass wraps the stored view as
                // it is.
                return new ViewHolder(view) {
                };
            }
            return mInner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final int inner = position - mHeaders.size();
            // Header and footer rows are already-built views, so only inner rows are bound, at
            // their unshifted position.
            if (inner >= 0 && inner < mInner.getItemCount()) mInner.onBindViewHolder(holder, inner);
        }
    }
}
