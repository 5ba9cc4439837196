package com.garlavo.android.cntv.widget;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

/**
 * The sticky section headers of the EPG and date lists. Call invalidateHeaders() after the
 * adapter's data changed, so the cached header views are rebuilt.
 */
public class CStickyRecyclerHeadersDecoration extends StickyRecyclerHeadersDecoration {

    public CStickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter adapter) {
        super(adapter);
    }
}
